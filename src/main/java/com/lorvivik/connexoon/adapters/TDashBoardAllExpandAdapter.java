/*
 * Feeds an Android ExpandableListView from a list of TDahsboardElement items, where each element
 * is one group and is either a section header or a main row whose string children become child
 * rows. The constructor keeps the caller's list by reference, so counts and rows follow whatever
 * that list holds when the view asks. getGroupView inflates a header or main layout and sets the
 * title, left status icon, plus or less icon and separator from the expanded state. getChildView
 * recycles rows through TChildViewHolder, which reads the same list again to set the child text
 * and the divider.
 */
package com.lorvivik.connexoon.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.helper.DashboardHelper;
import com.lorvivik.connexoon.models.TDahsboardElement;
import com.lorvivik.connexoon.utils.ImageCacheHelper;

import java.util.ArrayList;
import java.util.List;

public class TDashBoardAllExpandAdapter extends BaseExpandableListAdapter
{

	public static final String  TAG = TDashBoardAllExpandAdapter.class.getName();

    /**
     * Replaced by the constructor's list; every adapter method indexes into it by group position.
     */
    private List<TDahsboardElement>  mData = new ArrayList<TDahsboardElement>();
    private LayoutInflater  inflator;


    public TDashBoardAllExpandAdapter(List<TDahsboardElement>  data)
    {
        mData = data;
        // The inflater comes from the static Connexoon.CONTEXT, so the constructor needs no
        // Context argument.
        inflator = (LayoutInflater)Connexoon.CONTEXT.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    private Boolean checkIfLastChild(Object firstChild , Object nextChild)
    {
        // Gives true only when firstChild is a history execution and nextChild is not; any other
        // pair, including a non-history firstChild, gives false.
        Boolean isLastChild = false;

        boolean isFirstHistory = DashboardHelper.isInstanceOfHistoryExecution(firstChild);
        boolean isNextHistory = DashboardHelper.isInstanceOfHistoryExecution(nextChild);

        if ( isFirstHistory && isNextHistory)
        {
            isLastChild = false;
        }
        else
        if ( isFirstHistory && !isNextHistory)
        {
            isLastChild = true;
        }

        return isLastChild;
    }

    @Override
    public Object  getChild(int groupPos, int childPos)
    {
        TDahsboardElement item = mData.get(groupPos);
        // A group whose children list is null yields null rather than throwing.
        if ( item.getChildren() != null )
            return  item.getChildren().get(childPos);
        else    return  null;
    }


    @Override
    public long  getChildId(int groupPos, int childPos)
    {
        return  childPos;
    }


    @Override
    public int  getChildrenCount(int groupPos)
    {
        // A group position past the end reports zero children instead of letting mData.get throw.
        if ( groupPos >= mData.size() )
            return 0;

        TDahsboardElement item = mData.get(groupPos);
        if ( item.getChildren() != null )
            return  item.getChildren().size();
        else    return  0;
    }


    @Override
    public View  getChildView(int groupPos, int childPos, boolean isLastChild, View convertView, ViewGroup parent)
    {
        View  localSession;
        TChildViewHolder holder;

        // A new row is inflated and its holder stored in the view tag only when there is no view
        // to reuse; a reused row gets its holder back from that tag.
        if ( convertView == null )
        {
            localSession = inflator.inflate(R.layout.list_item_dash_child, parent, false);
            holder = new TChildViewHolder(localSession);
            localSession.setTag(holder);
        }
        else
        {
            localSession = convertView;
            holder = (TChildViewHolder)localSession.getTag();
        }
        // build reads the element from mData again, so the text and divider follow the list as it
        // is now.
        holder.build(groupPos, childPos);
        return localSession;
    }


    @Override
    public Object  getGroup(int groupPos)
    {
        return mData.get(groupPos);
    }


    @Override
    public long  getGroupId(int groupPos)
    {
        return  groupPos;
    }


    @Override
    public int  getGroupCount()
    {
        return mData.size();
    }


    @Override
    public boolean  hasStableIds()
    {
        return  true;
    }


    @Override
    public boolean  isChildSelectable(int groupPosition, int childPositon)
    {
        return  false;
    }


    @Override
    public View  getGroupView( int groupPos, boolean isExpanded, View convertView, ViewGroup parent)
    {
        // A group position past the end of the list yields no view.
        if ( groupPos >= mData.size() )
            return null;

        View  localSession = null;
        TDahsboardElement item = mData.get(groupPos);

        // The layout depends on the element kind, and a new view is inflated on every call.
        if ( item.isHeader())
            localSession = inflator.inflate(R.layout.list_item_dash_header, parent, false);
        else
    	    localSession = inflator.inflate(R.layout.list_item_dash_main, parent, false);


        if (item.isHeader())                                            // only headers
        {
            TextView headerView = (TextView) localSession.findViewById(R.id.textView_sectionheader);
            // Header labels are shown in upper case.
            headerView.setText(item.getLabel().toUpperCase());
        }
        else                                                            // only main
        {
            TextView txtTitle = (TextView) localSession.findViewById(R.id.textView_dash_title);
            ImageView leftImageView = (ImageView) localSession.findViewById(R.id.imageView_dash_status);
            ImageView rightImageView = (ImageView) localSession.findViewById(R.id.imageView_dash_righticon);
            ImageView ifthImage = (ImageView) localSession.findViewById(R.id.imageView_ift);
            View imageViewSep = localSession.findViewById(R.id.divider);

            imageViewSep.setVisibility(View.VISIBLE);                      // default
            // The separator shows under a collapsed row and is removed while the group is
            // expanded.
            if ( isExpanded == true )                                   // expanded => hide separator
            {
                imageViewSep.setVisibility(View.GONE);
            }

            // The label may hold HTML. Html.fromHtml parses it, and the concatenation with an
            // empty string turns the Spanned into a plain String, so the styling is dropped and
            // only the text remains.
            txtTitle.setText("" + Html.fromHtml(item.getLabel()));

            int iconResource = item.getLeftResource();
            // -1 marks an element with no left icon, and the image is then cleared.
            if (iconResource != -1)
                leftImageView.setImageBitmap(ImageCacheHelper.getBitmap(iconResource));
            else
                leftImageView.setImageDrawable(null);

            // The right icon is less when expanded and plus when collapsed. A row whose children
            // list is null or empty gets -1 instead, so the icon is cleared and set to GONE,
            // taking no space.
            iconResource = isExpanded ? R.drawable.button_less : R.drawable.button_plus;
            if ( item.getChildren() == null || item.getChildren().size() == 0 )
                iconResource = -1;

            if (iconResource != -1)                                 // plus or minus icon
            {
                rightImageView.setImageBitmap(ImageCacheHelper.getBitmap(iconResource));
                rightImageView.setVisibility(View.VISIBLE);
            }
            else
            {
                rightImageView.setImageDrawable(null);
                rightImageView.setVisibility(View.GONE);
            }
        }
        return  localSession;
    }


    /**
     * View holder for a child item
     *
     */
    private class TChildViewHolder
    {
        /**
         * Views are looked up once per inflated row and reused on every later build.
         */
        private TextView mTitle;
        private View mDivider;


        private TChildViewHolder(View itemView)
        {
            mTitle = (TextView)itemView.findViewById(R.id.textView_dash_child_title);
            mDivider = itemView.findViewById(R.id.divider);
        }

        
        private void build( int groupPos, int childPos)
        {
            TDahsboardElement item = mData.get(groupPos);
            // Header groups get nothing set here.
            if ( !item.isHeader() )                                                 // only main
            {
                // Unlike the group title, the child text keeps its HTML styling.
                mTitle.setText(Html.fromHtml(item.getChildren().get(childPos)));
                mDivider.setVisibility(View.GONE);
                // Only the last child of a group shows its divider. With 3 children, childPos 2
                // gives 3 == 2 + 1 and the divider becomes visible, while positions 0 and 1 stay
                // GONE.
                if (getChildrenCount(groupPos) == childPos + 1)
                    mDivider.setVisibility(View.VISIBLE);
            }
        }
    }
}
