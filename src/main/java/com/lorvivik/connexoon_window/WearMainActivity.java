/*
 * Shows scenarios on the watch and runs one when tapped, talking to a connected node through the
 * Wearable message API. Each resume connects the client, and onConnected looks up the connected
 * nodes, stores one as mNode and asks it for the list with /fetchScenarios. onConnected then
 * registers the data and message listeners, which onPause removes before disconnecting. A
 * /fetchScenarios reply carries a JSON array that refills mScenarios, the list the adapter shares,
 * and tapping a row sends /launchScenario with that scenario's oid. Launch replies and failed
 * sends show as toasts.
 */
package com.lorvivik.connexoon_window;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.wearable.view.WatchViewStub;
import android.support.wearable.view.WearableListView;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.lorvivik.connexoonwear.model.WearScenario;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WearMainActivity extends Activity implements WearableListView.ClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, DataApi.DataListener, MessageApi.MessageListener, ResultCallback<MessageApi.SendMessageResult> {
    private static String TAG = WearMainActivity.class.getSimpleName();

    private Context context;
    /**
     * Holds the scenario names from the latest /count data item.
     */
    private List<String> listItemsName = new ArrayList<String>();
    private WearableListView mListView;
    private MyListAdapter mAdapter;
    /**
     * Same list object the adapter renders, so it is changed in place with clear and add rather
     * than reassigned; a new list would leave the adapter showing the old one.
     */
    private List<WearScenario> mScenarios = new ArrayList<>();

    /**
     * Target of every outgoing message; null until resolveNode's callback finds a connected node.
     */
    private Node mNode;
    private Handler mHandler;
    private GoogleApiClient mGoogleApiClient;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        context = this;

        // Created on the UI thread, so runnables posted by showToast run there whatever thread
        // posts them.
        mHandler = new Handler();

        // Only built here; the connection is opened in onResume, so no Wearable call works before
        // the first resume.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        mAdapter = new MyListAdapter(this, mScenarios);
        // Ids equal positions, as getItemId returns the position.
        mAdapter.setHasStableIds(true);
        WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
        // The list view sits in the layout the stub inflates later, so the adapter and click
        // listener can only be attached in this callback.
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                mListView = (WearableListView) stub
                        .findViewById(R.id.listView1);
                mListView.setAdapter(mAdapter);

                mListView.setClickListener(WearMainActivity.this);
            }
        });

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Listeners are removed while the client is still connected; onConnected adds them again
        // after the next connect.
        Wearable.DataApi.removeListener(mGoogleApiClient, this);
        Wearable.MessageApi.removeListener(mGoogleApiClient, this);
        mGoogleApiClient.disconnect();

    }

    @Override
    protected void onResume() {
        super.onResume();
        mGoogleApiClient.connect();

    }


    /**
     * Sends message as the path and payLoad as the data bytes, and hands the outcome to onResult.
     * With no node known yet it only shows a toast, and with the client not connected it does
     * nothing. A null payLoad goes out as null data.
     */
    private void sendMessage(String message, String payLoad) {

        if (mNode == null) {
            Toast.makeText(context, "check watch connection", Toast.LENGTH_SHORT).show();
        } else {
            byte[] payLoadBytes = null;
            if (payLoad != null) {
                // Encoded with the default charset; onMessageReceived decodes incoming data with
                // new String the same way.
                payLoadBytes = payLoad.getBytes();
            }
            if (mNode != null && mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                Wearable.MessageApi.sendMessage(mGoogleApiClient, mNode.getId(), message, payLoadBytes).setResultCallback(this);
            }


        }


    }

    private void resolveNode() {
        Wearable.NodeApi.getConnectedNodes(mGoogleApiClient)
                .setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                    @Override
                    public void onResult(final NodeApi.GetConnectedNodesResult nodes) {
                        // Each node overwrites mNode, so the last one listed wins; with no nodes
                        // mNode keeps its old value, and on a first connect the send below only
                        // shows the toast.
                        for (Node node : nodes.getNodes()) {
                            mNode = node;
                        }
                        // Requested inside the callback because mNode is only set once the node
                        // lookup has returned.
                        sendMessage("/fetchScenarios",null);
                    }
                });
    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        // The holder's position indexes mScenarios directly, so rows must follow the list order.
        Toast.makeText(this, mScenarios.get(viewHolder.getPosition()).getName(), Toast.LENGTH_SHORT).show();

        // The chosen scenario's oid becomes the payload of /launchScenario.
        String oid = mScenarios.get(viewHolder.getPosition()).getActionGroupOID();

        sendMessage("/launchScenario", oid);


    }

    @Override
    public void onTopEmptyRegionClick() {
        Toast.makeText(context, "You tapped Top empty area", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // resolveNode returns at once and its lookup finishes later, so the listeners are
        // registered before the fetch reply can arrive.
        resolveNode();
        Wearable.DataApi.addListener(mGoogleApiClient, this);
        Wearable.MessageApi.addListener(mGoogleApiClient, this);

    }

    @Override
    public void onConnectionSuspended(int cause) {
        showToast("connection suspended" + cause);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        showToast("connection Failed:" + result.getErrorCode());
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        for (DataEvent event : dataEvents) {
            if (event.getType() == DataEvent.TYPE_CHANGED) {

                DataItem item = event.getDataItem();
                // Only items at path /count are read, and their "scenarios" string array replaces
                // listItemsName; items at other paths and deleted items are ignored.
                if (item.getUri().getPath().equals("/count")) {
                    Log.d(TAG, "received");
                    DataMap dataMap = DataMapItem.fromDataItem(item).getDataMap();
                    String[] scenariosName = dataMap.getStringArray("scenarios");
                    List<String> result = Arrays.asList(scenariosName);
                    listItemsName.clear();
                    listItemsName.addAll(result);
                }
            } else if (event.getType() == DataEvent.TYPE_DELETED) {
                // DataItem deleted
            }
        }

    }

    /**
     * Posts through mHandler so the toast is made on the UI thread even when called from a
     * listener callback.
     */
    private void showToast(final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        String message = messageEvent.getPath();
        Log.d(TAG, "message received " + message);
        // Reply to our fetch request, whose data is a JSON array of objects with label and oid;
        // for example [{"label":"Open","oid":"a1"}] yields one row named Open.
        if (message.equals("/fetchScenarios")) {
            if (messageEvent.getData() != null) {
                String jsonScenarios = new String(messageEvent.getData());
                // Cleared before parsing, so if the text fails to parse the list stays empty and
                // the adapter is not notified.
                mScenarios.clear();
                JSONArray jsonArray;
                try {
                    jsonArray = new JSONArray(jsonScenarios);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        WearScenario scenario = new WearScenario(jsonArray.optJSONObject(i));
                        mScenarios.add(scenario);

                    }
                    mAdapter.notifyDataSetChanged();
                    showToast("fetched");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } else if (message.equals("/launchScenarioSuccess")) {
            // The success payload text is shown as it came.
            String data = new String(messageEvent.getData());
            showToast(data);
        } else if (message.equals("/launchScenarioFailure")) {
            showToast("failed");

        }
    }

    @Override
    public void onResult(MessageApi.SendMessageResult sendMessageResult) {
        // Only failed sends are reported; a successful send stays silent.
        if (!sendMessageResult.getStatus().isSuccess()) {
            Toast.makeText(context, sendMessageResult.getStatus().getStatusMessage(), Toast.LENGTH_SHORT).show();
        }
    }


}
