package com.drarefen.epos.agent

import android.content.Context
import com.drarefen.epos.device.DefaultDeviceFactory
import com.drarefen.epos.device.DefaultOGPFeatureFactory
import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceComparator
import com.drarefen.epos.device.DeviceFactory
import com.drarefen.epos.device.OGPFeatureFactory
import com.drarefen.epos.logger.DefaultLogger
import com.drarefen.epos.logger.ILog
import com.drarefen.epos.requests.DefaultEPOSRequestManagerFactory
import com.drarefen.epos.requests.EPOSRequestManagerFactory
import com.drarefen.epos.uiclass.DefaultUiClassFactory
import com.drarefen.epos.uiclass.UiClass
import com.drarefen.epos.uiclass.UiClassComparator
import com.drarefen.epos.uiclass.UiClassFactory
import java.util.Comparator

/**
 * Builder for [EposConfig].
 *
 * @property context the Android context.
 * @property requestManagerFactory the factory of request managers used across the SDK.
 * @property deviceFactory the factory used to create a [Device] instance.
 * @property uiClassFactory the factory used to create a [UiClass] instance.
 * @property ogpFeatureFactory the factory used to create OGP features.
 * @property requestDefaults the default request settings.
 * @property deviceComparator the comparator used for comparing a [Device] in order to sort the output list.
 * @property uiClassComparator the comparator used for comparing a [UiClass] in order to sort the output list.
 * @property logger the logger used by the SDK.
 * @property logJsonResponseToStorage when enabled, JSON responses are logged to storage.
 * @property supportRequestRestriction when enabled, request restriction is supported.
 */
class EposConfigBuilder(
    val context: Context,
    var requestManagerFactory: EPOSRequestManagerFactory = DefaultEPOSRequestManagerFactory(),
    var deviceFactory: DeviceFactory = DefaultDeviceFactory(),
    var uiClassFactory: UiClassFactory = DefaultUiClassFactory(),
    var ogpFeatureFactory: OGPFeatureFactory = DefaultOGPFeatureFactory(),
    var requestDefaults: RequestSettingsBuilder = RequestSettingsBuilder(),
    var deviceComparator: Comparator<Device> = DeviceComparator(),
    var uiClassComparator: Comparator<UiClass> = UiClassComparator(),
    var logger: ILog = DefaultLogger,
    internal var logJsonResponseToStorage: Boolean = false,
    internal var supportRequestRestriction: Boolean = false
) {

    /**
     * Builds the nested request defaults at this point, so changes made to requestDefaults after
     * this call do not reach the returned config. The factories, comparators and logger are passed
     * as the same instances, so one builder's objects are shared by every config it builds.
     * Arguments are positional and must keep the order of EposConfig's parameters; swapping the
     * two Boolean flags or the two comparators would still compile.
     */
    internal fun build() = EposConfig(
        context,
        requestManagerFactory,
        deviceFactory,
        uiClassFactory,
        ogpFeatureFactory,
        requestDefaults.build(),
        deviceComparator,
        uiClassComparator,
        logger,
        logJsonResponseToStorage,
        supportRequestRestriction,
    )
}
