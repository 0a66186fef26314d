/*
 * Exposes DLNA casting to JavaScript. startSearch binds the UPnP service, and the connection
 * callback registers a registry listener and starts discovery; this module, as that listener's
 * list-change callback, reports the device list as findDevice events or sends a timeOut event
 * after 5 seconds. startDLNA picks a device by its index xh in the shared device list and starts
 * playback with playNew. selectedDevice then gates pause, play, seek, volume, getPosition and
 * playUrl until stopDLNA clears it. Every reply is a JSON object with a status field, built by the
 * helper methods at the end.
 */
package com.dorrobex.dlna;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.zane.androidupnp.control.ClingPlayControl;
import com.zane.androidupnp.control.callback.ControlCallback;
import com.zane.androidupnp.control.callback.ControlReceiveCallback;
import com.zane.androidupnp.entity.ClingDevice;
import com.zane.androidupnp.entity.ClingDeviceList;
import com.zane.androidupnp.entity.ClingPositionResponse;
import com.zane.androidupnp.entity.IDevice;
import com.zane.androidupnp.entity.IResponse;
import com.zane.androidupnp.listener.BrowseRegistryListener;
import com.zane.androidupnp.listener.DeviceListChangedListener;
import com.zane.androidupnp.service.ClingUpnpService;
import com.zane.androidupnp.service.manager.ClingManager;
import com.zane.androidupnp.service.manager.DeviceManager;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UZDLNAModule extends UZModule implements DeviceListChangedListener {
    /**
     * JavaScript context of the current search; the findDevice and timeOut events are all
     * delivered to it, and it is cleared when the service disconnects.
     */
    private UZModuleContext searchContext;
    private Handler handler = new Handler();
    /**
     * Fires 5 seconds after the bind unless onDeviceAdded cancels it first by finding at least one
     * device.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Drops any other pending post of this same runnable, so the timeout is reported at
            // most once from this run.
            handler.removeCallbacks(runnable);
            // searchContext may already be null after a disconnect; the helper then sends nothing.
            successPublicEvenType(searchContext, "timeOut");
        }
    };

    /**
     * Device chosen by startDLNA; non-null means a cast was started, which the playback methods
     * require.
     */
    private ClingDevice selectedDevice = null;
    /**
     * Added to the registry only once the service connects; startSearch sets this module as its
     * list-change callback.
     */
    private BrowseRegistryListener mBrowseRegistryListener = new BrowseRegistryListener();
    private ClingPlayControl mClingPlayControl = new ClingPlayControl();
    /**
     * On connect, the bound service is handed to the ClingManager singleton along with a new
     * DeviceManager. The listener is added before searchDevices, so devices found by that search
     * reach onDeviceAdded.
     */
    private ServiceConnection mUpnpServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ClingUpnpService.LocalBinder binder = (ClingUpnpService.LocalBinder) service;
            ClingUpnpService upnpService = binder.getService();


            ClingManager clingUpnpServiceManager = ClingManager.getInstance();
            clingUpnpServiceManager.setUpnpService(upnpService);
            clingUpnpServiceManager.setDeviceManager(new DeviceManager());

            clingUpnpServiceManager.getRegistry().addListener(mBrowseRegistryListener);

           // 搜索设备
            clingUpnpServiceManager.searchDevices();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // With searchContext cleared, later startSearch and onClean calls skip the unbind and
            // destroy steps, and any remaining events find no context and are dropped.
            ClingManager.getInstance().setUpnpService(null);
            searchContext = null;
        }
    };

    public UZDLNAModule(UZWebView webView) {
        super(webView);
    }

    public void jsmethod_startSearch(final UZModuleContext moduleContext) {

        // A non-null searchContext means an earlier search bound the service; it is unbound and
        // the shared manager and device list singletons are cleared so a repeated search starts
        // from an empty list. An earlier search's pending timeOut is dropped with it.
        handler.removeCallbacks(runnable);
        if (searchContext != null) {
            context().unbindService(mUpnpServiceConnection);
            ClingManager.getInstance().destroy();
            ClingDeviceList.getInstance().destroy();
        }

        // Set right away, before the delayed bind, so the listener already points here when the
        // connection adds it.
        mBrowseRegistryListener.setOnDeviceListChangedListener(this);
        // Binding is delayed 300 ms and the 5-second timeout is armed only after bindService is
        // called, so the timeout counts from the bind rather than from the JavaScript call.
        // searchContext is set with the bind, so it is non-null only once the service is bound.
        this.runOnUiThreadDelay(new Runnable() {
            @Override
            public void run() {
                searchContext = moduleContext;
                Intent upnpServiceIntent = new Intent(moduleContext.getContext(), ClingUpnpService.class);
                moduleContext.getContext().bindService(upnpServiceIntent, mUpnpServiceConnection, Context.BIND_AUTO_CREATE);

                handler.postDelayed(runnable, 5 * 1000);
            }
        }, 300 );
    }

    @Override
    public void onDeviceAdded(IDevice device) {
        // Each addition resends the whole list, not just the new device, and the device argument
        // is not used. For two devices A and B the data is [{xh:0,name:A},{xh:1,name:B}]. xh is
        // the iteration position that startDLNA walks to, so an index stays valid only while the
        // list is unchanged.
        Collection<ClingDevice> devices = ClingDeviceList.getInstance().getClingDeviceList();
        if (devices.size() != 0) {
            // Any non-empty list cancels the timeout. If the list is still empty, nothing is sent
            // and the timeout stays armed.
            handler.removeCallbacks(runnable);
            JSONArray data = new JSONArray();
            int xh=0;
            for (ClingDevice clingDevice : devices) {
                JSONObject item = new JSONObject();
                setJSONObject(item,"xh",xh);
                setJSONObject(item,"name",clingDevice.getDevice().getDetails().getFriendlyName());
                data.put(item);
                xh++;
            }
            successPublicEvenType(searchContext,"findDevice","data",data);
        }
    }

    @Override
    public void onDeviceRemoved(IDevice device) {

    }

    @Override
    protected void onClean() {
        // Same teardown as a repeated startSearch, and it runs only if a search bound the service;
        // the pending timeout is also cancelled.
        super.onClean();
        handler.removeCallbacks(runnable);
        if (searchContext != null) {
            context().unbindService(mUpnpServiceConnection);
            ClingManager.getInstance().destroy();
            ClingDeviceList.getInstance().destroy();
        }
    }


    public void jsmethod_startDLNA(final UZModuleContext moduleContext) {
        // Checks run in order: empty list, index range, then URL, and each sends an error and
        // returns. With three devices, xh 3 fails the range check; a missing xh means index 0.
        Collection<ClingDevice> devices = ClingDeviceList.getInstance().getClingDeviceList();
        if (devices.size() == 0) {
            errorPublic(moduleContext, "没有发现设备");
            return;
        }
        int xh = moduleContext.optInt("xh", 0);
        if (xh < 0 || xh >= devices.size()) {
            errorPublic(moduleContext, "xh no find");
            return;
        }
        String url = moduleContext.optString("url");
        if (TextUtils.isEmpty(url)) {
            errorPublic(moduleContext, "url is null");
            return;
        }


        // Collection has no index access, so the loop walks to position xh; the bounds check above
        // guarantees selectedDevice is assigned before setSelectedDevice runs.
        int i = 0;
        for (ClingDevice clingDevice : devices) {
            if (i == xh) {
                selectedDevice = clingDevice;
                break;
            }
            i++;
        }

        // The manager receives the chosen device before playNew is issued. selectedDevice stays
        // set even when playNew fails, so the playback methods accept calls after a failed start.
        ClingManager.getInstance().setSelectedDevice(selectedDevice);
        // 开启投屏
        mClingPlayControl.playNew(url, new ControlCallback() {
            @Override
            public void success(IResponse response) {
                // The AVTransport and RenderingControl registrations happen only after a
                // successful playNew, and before status true is reported.
                ClingManager.getInstance().registerAVTransport(moduleContext.getContext());
                ClingManager.getInstance().registerRenderingControl(moduleContext.getContext());
                successPublic(moduleContext, true);
            }

            @Override
            public void fail(IResponse response) {
                // A failed cast comes back through the success callback with status false. Only
                // the precondition checks use errorPublic.
                successPublic(moduleContext, false);
            }
        });

    }

    public void jsmethod_stopDLNA(final UZModuleContext moduleContext) {
        // selectedDevice is set only by startDLNA and cleared only here, so every playback control
        // method checks it first and reports an error before any session exists.
        if (selectedDevice == null) {
            errorPublic(moduleContext, "没有开始投屏");
            return;
        }
        mClingPlayControl.stop(new ControlCallback() {
            @Override
            public void success(IResponse response) {
                successPublic(moduleContext, true);
                // selectedDevice is cleared whether stop succeeds or fails, so after any stop call
                // the other controls refuse until startDLNA runs again.
                selectedDevice = null;
            }

            @Override
            public void fail(IResponse response) {
                successPublic(moduleContext, false);
                selectedDevice = null;
            }
        });

    }

    public void jsmethod_pause(final UZModuleContext moduleContext) {
        if (selectedDevice == null) {
            errorPublic(moduleContext, "没有开始投屏");
            return;
        }
        // Like the other controls, the device's answer maps to status true or false on the success
        // channel.
        mClingPlayControl.pause(new ControlCallback() {
            @Override
            public void success(IResponse response) {
                successPublic(moduleContext, true);
            }

            @Override
            public void fail(IResponse response) {
                successPublic(moduleContext, false);
            }
        });

    }

    public void jsmethod_play(final UZModuleContext moduleContext) {
        if (selectedDevice == null) {
            errorPublic(moduleContext, "没有开始投屏");
            return;
        }
        mClingPlayControl.play(new ControlCallback() {
            @Override
            public void success(IResponse response) {
                successPublic(moduleContext, true);
            }

            @Override
            public void fail(IResponse response) {
                successPublic(moduleContext, false);
            }
        });

    }

    public void jsmethod_getPosition(final UZModuleContext moduleContext) {
        if (selectedDevice == null) {
            errorPublic(moduleContext, "没有开始投屏");
            return;
        }
        // The position data arrives through receive, not success, so success sends nothing. The
        // reply is {status:true,data:{Duration,CurrentPosition}}, with both values in seconds.
        mClingPlayControl.getPositionInfo(new ControlReceiveCallback() {
            @Override
            public void success(IResponse response) {

            }

            @Override
            public void fail(IResponse response) {
                successPublic(moduleContext, false);
            }

            @Override
            public void receive(IResponse response) {
                // The cast assumes getPositionInfo passes a ClingPositionResponse to receive.
                ClingPositionResponse positionResponse = (ClingPositionResponse) response;
                JSONObject data = new JSONObject();
                setJSONObject(data,"Duration",positionResponse.getResponse().getTrackDurationSeconds());
                // Duration comes already in seconds, while RelTime is a clock string converted by
                // formatTime so both fields are in seconds.
                setJSONObject(data,"CurrentPosition",formatTime(positionResponse.getResponse().getRelTime()));
                successPublic(moduleContext,"data",data);
            }
        });

    }

    /**
     * Converts "H:MM:SS" or "MM:SS" to whole seconds, for example "1:02:03" gives 3723, "02:03"
     * gives 123 and "0:01:30.500" gives 90. Empty input, any other number of fields or a
     * non-numeric field gives 0.
     */
    public int formatTime(String time) {
        int i = 0;
        if (!TextUtils.isEmpty(time)) {
            String[] fields = time.split(":");
            try {
                if (fields.length == 3) {
                    int h = Integer.parseInt(fields[0]);
                    int m = Integer.parseInt(fields[1]);
                    // The seconds field may carry a fraction; parsing it as a double and casting
                    // truncates it, so "30.9" gives 30.
                    int s = (int) Double.parseDouble(fields[2]);
                    i = h * 60 * 60 + m * 60 + s;
                } else if (fields.length == 2) {
                    int m = Integer.parseInt(fields[0]);
                    int s = (int) Double.parseDouble(fields[1]);
                    i = m * 60 + s;
                }
            } catch (NumberFormatException e) {
                i = 0;
            }
        }
        return i;
    }


    public void jsmethod_seek(final UZModuleContext moduleContext) {
        if (selectedDevice == null) {
            errorPublic(moduleContext, "没有开始投屏");
            return;
        }

        int process = moduleContext.optInt("process");
        // process is taken in seconds and converted to milliseconds, so 90 becomes 90000.
        mClingPlayControl.seek(process * 1000, new ControlCallback() {
            @Override
            public void success(IResponse response) {
                successPublic(moduleContext, true);
            }

            @Override
            public void fail(IResponse response) {
                successPublic(moduleContext, false);
            }
        });

    }

    public void jsmethod_volume(final UZModuleContext moduleContext) {
        if (selectedDevice == null) {
            errorPublic(moduleContext, "没有开始投屏");
            return;
        }

        // Volume defaults to 50 when absent and is passed on unchanged, with no range check here.
        int volume = moduleContext.optInt("volume", 50);
        mClingPlayControl.setVolume(volume, new ControlCallback() {
            @Override
            public void success(IResponse response) {
                successPublic(moduleContext, true);
            }

            @Override
            public void fail(IResponse response) {
                successPublic(moduleContext, false);
            }
        });

    }

    /**
     * Switches media on the device chosen by startDLNA without picking a device again. A
     * successful playNew registers the same two services that startDLNA registers.
     */
    public void jsmethod_playUrl(final UZModuleContext moduleContext) {
        if (selectedDevice == null) {
            errorPublic(moduleContext, "没有开始投屏");
            return;
        }

        String url = moduleContext.optString("url");
        if (TextUtils.isEmpty(url)) {
            errorPublic(moduleContext, "url is null");
            return;
        }

        mClingPlayControl.playNew(url, new ControlCallback() {
            @Override
            public void success(IResponse response) {
                ClingManager.getInstance().registerAVTransport(moduleContext.getContext());
                ClingManager.getInstance().registerRenderingControl(moduleContext.getContext());
                successPublic(moduleContext, true);
            }

            @Override
            public void fail(IResponse response) {
                successPublic(moduleContext, false);
            }
        });

    }

    /**
     * Sends {status:status}; a null context makes this a no-op.
     */
    public void successPublic(UZModuleContext moduleContext, boolean status) {
        JSONObject ret = new JSONObject();

        try {
            ret.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (moduleContext != null) {
            moduleContext.success(ret, false);
        }
    }

    /**
     * An empty key leaves only {status:true}, as when the payload is omitted.
     */
    public void successPublic(UZModuleContext moduleContext, String key,Object value) {
        JSONObject ret = new JSONObject();

        try {
            ret.put("status", true);
            if (!TextUtils.isEmpty(key)){
                ret.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (moduleContext != null) {
            moduleContext.success(ret, false);
        }
    }

    public void successPublicEvenType(UZModuleContext moduleContext,String evenType) {
        // Sends {status:true,evenType} with no payload, as used for timeOut.
        successPublicEvenType(moduleContext,evenType,null,null);
    }
    /**
     * For example, onDeviceAdded sends {status:true,evenType:"findDevice",data:[...]}.
     */
    public void successPublicEvenType(UZModuleContext moduleContext,String evenType,String key,Object value) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", true);
            ret.put("evenType",evenType);
            if (!TextUtils.isEmpty(key)){
                ret.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (moduleContext != null) {
            moduleContext.success(ret, false);
        }
    }

    /**
     * Sends {status:false} as the result and {msg:message} as the error object through the error
     * callback.
     */
    public void errorPublic(UZModuleContext moduleContext, String message) {
        JSONObject ret = new JSONObject();
        JSONObject err = new JSONObject();

        try {
            ret.put("status", false);
            err.put("msg", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (moduleContext != null) {
            moduleContext.error(ret, err, false);
        }
    }

    /**
     * Puts one key and prints any JSONException instead of throwing it, so the lambda-free
     * callbacks above stay short.
     */
    public void setJSONObject(JSONObject ret,String key,Object value) {
        try {
            ret.put(key,value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
