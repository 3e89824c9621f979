/*
 * Wraps a remote resource service reached through Android service binding: the constructor binds,
 * and the connection callback turns the binder into an IResourceService and calls initService with
 * the init Bundle and listener. Each public request fills in a default Bundle if needed, copies
 * the init res_type into it and forwards it with the listener. Results come back through
 * IResourceServiceListener.onEvent. Until the connection callback has set mService, requests
 * return 800025. A thrown remote call also returns 800025 and triggers a rebind. destroy
 * disconnects, unbinds and drops the service and listener.
 */
package com.iflytek.business.speech;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

/**
 * 一个资源服务实例，负责资源服务的连接及其回调
 *
 */
public class ResourceServiceUtil {
	/**
	 * Written into the init Bundle under KEY_SDK_VERSION_CODE by the constructor, so the service
	 * receives it in initService.
	 */
	public static final int SDK_VERSION_CODE = 1001;
	
	public static final String KEY_VERSION_CODE = "version_code";
	public static final String KEY_VERSION_NAME = "version_name";
	public static final String KEY_LIST_DATA = "list_data";
	
	public static final String KEY_SIZE = "size";
	public static final String KEY_CURRENT_BYTES = "current_bytes";
	
	public static final String KEY_ID = "id";	
	public static final String KEY_KEY = "key";
	public static final String KEY_FILE_PATHS = "file_paths";
	
	//远程回调的事件定义
	public static final int EVENT_SERVICE_CONNECTED = 10001;
	/**
	 * Event codes arrive as the first argument of IResourceServiceListener.onEvent; this one is
	 * sent locally by onServiceDisconnected with zeros and a null Bundle.
	 */
	public static final int EVENT_SERVICE_DISCONNECTED = 10002;
	public static final int EVENT_GET_LIST_OK =  10101;
	public static final int EVENT_GET_LIST_ERROR = 10102;
	public static final int EVENT_DOWNLOAD_ERROR = 10201;
	public static final int EVENT_DOWNLOAD_START = 10202;
	public static final int EVENT_DOWNLOAD_PROGRESS = 10203;
	public static final int EVENT_DOWNLOAD_FINISH = 10204;  
	
	public static final String KEY_LISTEN_SIZE = "listen_size";
	public static final String KEY_RESOURCE_SIZE = "resource_size";
	
	public static final String RESOURCE = "resource";
	public static final String LISTEN = "listen";
	public static final String RES_KEY_VALUES = "res_key_values";
	
	//资源文件的类型定义
	public static final String TTS = "tts";
	public static final String ASR = "asr";
	
	//bundle的公用key定义
	public static final String KEY_RES_TYPE = "res_type";
	/**
	 * The only key supplyParams copies from the init Bundle into each request Bundle.
	 */
	public static final String KEY_SUB_RES_TYPE = "sub_res_type";
	public static final String KEY_SDK_VERSION_CODE = "sdk_version_code";
	public static final String KEY_IS_CHECK_FILE = "is_check_file";
	public static final String KEY_NAME = "name";
	public static final String KEY_ACCENT = "accent";
	public static final String KEY_DESC = "desc";	
	public static final String KEY_ERROR_DETAIL = "error_detail";

	public static final String KEY_TIMEOUT = "timeout";
	
	public static final String KEY_IN_KEY = "in_key";
	public static final String KEY_OUT_KEY = "out_key";
	public static final String KEY_VALUE = "value";
	
	public static final String KEY_ACTIVITY_NAME = "activity_name";	
	
	public static final String KEY_IS_CACHED = "is_cached";
	
	public static final String SELECTED_SPEAKER_NAME = "selected_speaker_name";
	
	//判断资源包是否已存在
	public static final String IS_RESOURCE_EXIST = "is_resource_exist";
	
	public static final String KEY_TITLE = "title";
	private final String TAG = "ResourceServiceUtil";
	private final String ACTION_RESOURCE_SERVICE = "com.iflytek.speechsuite.ResourceService";
	/**
	 * Application context, so binding and unbinding always go through the same context whatever
	 * ctx was passed.
	 */
	private Context mCtx = null;
	private IResourceServiceListener mListener = null;
	/**
	 * Null until onServiceConnected runs and again after destroy; every request method checks it
	 * first.
	 */
	private IResourceService mService = null;
	/**
	 * Kept by reference, so the version code put here is visible in every later initService and
	 * disconnect call.
	 */
	private Bundle mInitParams = null;
	
	public ResourceServiceUtil(Context ctx, Bundle params, IResourceServiceListener l) {
		Logging.d(TAG, "create begin");
		
		mCtx = ctx.getApplicationContext();
		mInitParams = params;
		// With a null params Bundle no version code is added, and supplyParams later does nothing.
		if (null != mInitParams) {	//因为mInitParams可能为null
			mInitParams.putInt(KEY_SDK_VERSION_CODE, SDK_VERSION_CODE);
		}
		mListener = l;			
		//连接建立后的初始化放在回调中进行
		boolean b = startResourceService();
		// If bindService returns false, the listener gets EVENT_SERVICE_CONNECTED with 800027 as
		// the second argument; exceptions from the listener are only logged.
		if (!b && null != mListener) {
			try {				
				mListener.onEvent(EVENT_SERVICE_CONNECTED, 800027, 0, null);
			} catch(Throwable t) {
				Logging.e(TAG, "", t);
			}			
		}
		Logging.d(TAG, "create end");
	}
				
	/**
	 * Disconnects the remote side first, while mService is still set, then unbinds. Always returns
	 * 0, and later requests return 800025 because mService is null.
	 */
	public synchronized int destroy() {
		Logging.d(TAG, "destroy");
		if (null != mService) {
			try {
				mService.disconnect(mInitParams, mListener); // 跨进程方法
				Logging.d(TAG, "after disconnect");
			} catch (Throwable e) {
				Logging.w(TAG, e);
			}
		}
		stopResourceService();	
		mService = null;
		mListener = null;
		return 0;
	}
	
	/**
	 * Returns 800025 when not connected or when the remote call throws; otherwise returns the
	 * service's own result.
	 */
	public synchronized int getList(Bundle params) {
		Logging.d(TAG, "getList");
		int ret = 800025;
		if (null != mService) {
			try {
				if (null == params) {
					params = new Bundle();
				}
				supplyParams(params);
				ret = mService.getList(params, mListener); // 跨进程方法
			} catch (Throwable e) {
				Logging.w(TAG, e);
				// 调用失败时重新连接服务
				ret = 800025;
				// Rebinding does not restore mService immediately; it is replaced only when
				// onServiceConnected runs again.
				startResourceService();
			}
		}
		return ret;
	}
	
	/**
	 * Same flow as getList: default Bundle, res_type copied, failure gives 800025 and a rebind.
	 */
	public synchronized int cancelGetList(Bundle params) {
		Logging.d(TAG, "cancelGetList");
		int ret = 800025;
		if (null != mService) {
			try {
				if (null == params) {
					params = new Bundle();
				}
				supplyParams(params);
				ret = mService.cancelGetList(params, mListener); // 跨进程方法
			} catch (Throwable e) {
				Logging.w(TAG, e);
				ret = 800025;
				startResourceService();
			}
		}
		return ret;
	}
	
	public synchronized int download(Bundle params) {
		Logging.d(TAG, "download");
		int ret = 800025;
		if (null != mService) {
			try {
				if (null == params) {
					params = new Bundle();
				}
				supplyParams(params);
				ret = mService.download(params, mListener); // 跨进程方法
			} catch (Throwable e) {
				Logging.w(TAG, e);
				ret = 800025;
				startResourceService();
			}
		}
		return ret;
	}
	
	public synchronized int cancelDownload(Bundle params) {
		Logging.d(TAG, "cancelDownload");
		int ret = 800025;
		if (null != mService) {
			try {
				if (null == params) {
					params = new Bundle();
				}
				supplyParams(params);
				ret = mService.cancelDownload(params, mListener); // 跨进程方法
			} catch (Throwable e) {
				Logging.w(TAG, e);
				ret = 800025;
				startResourceService();
			}
		}
		return ret;
	}
	
	/**
	 * Only inParams gets a default and the res_type; outParams is passed on as given, even if
	 * null.
	 */
	public synchronized int getParam(Bundle inParams, Bundle outParams) {
		Logging.d(TAG, "getParam");
		int ret = 800025;
		if (null != mService) {
			try {
				if (null == inParams) {
					inParams = new Bundle();
				}
				supplyParams(inParams);
				ret = mService.getParam(inParams, outParams); // 跨进程方法
			} catch (Throwable e) {
				Logging.w(TAG, e);
				ret = 800025;
				startResourceService();
			}
		}
		return ret;
	}
	
	/**
	 * Unlike the other requests, no listener is passed, so the result comes only from the return
	 * value.
	 */
	public synchronized int setParam(Bundle params) {
		Logging.d(TAG, "setParam");
		int ret = 800025;
		if (null != mService) {
			try {
				if (null == params) {
					params = new Bundle();
				}
				supplyParams(params);
				ret = mService.setParam(params); // 跨进程方法
			} catch (Throwable e) {
				Logging.w(TAG, e);
				ret = 800025;
				startResourceService();
			}
		}
		return ret;
	}

	/**
	 * Shared by bind and unbind; passing this same instance to unbindService is what releases the
	 * binding made in startResourceService.
	 */
	private final ServiceConnection mConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Logging.i(TAG, "onServiceConnected | name = " + name + ", service = " + service);
			try {
				mService = IResourceService.Stub.asInterface(service);
				// Failures here are only logged, so mService may be set even though initService
				// threw.
				mService.initService(mInitParams, mListener);
			} catch (Throwable e) {
				Logging.e(TAG, "", e);				
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Logging.i(TAG, "onServiceDisconnected | name = " + name);
			if (null != mListener) {
				try {
					// Local constant with the same value as the class field
					// EVENT_SERVICE_DISCONNECTED.
					final int EVENT_SERVICE_DISCONNECTED = 10002;
					mListener.onEvent(EVENT_SERVICE_DISCONNECTED, 0, 0, null);
				} catch (Throwable t) {
					Logging.e(TAG, "", t);
				}				
			}
			// Unbinding and rebinding with BIND_AUTO_CREATE asks the system to start the service
			// again; the new binder reaches onServiceConnected.
			stopResourceService();
			startResourceService();
		}
	};
	
	private synchronized boolean startResourceService() {
		Logging.d(TAG, "startResourceService");
		boolean ret = false;
		Intent intent = new Intent(ACTION_RESOURCE_SERVICE);
		// Setting the package makes the intent explicit, limiting the bind to that one app.
		intent.setPackage("com.iflytek.speechsuite");
		ret = mCtx.bindService(intent, mConn, Context.BIND_AUTO_CREATE);
		return ret;
	}
	
	private synchronized void stopResourceService() {			
		Logging.d(TAG, "stopResourceService");	
		try {
			// unbindService throws IllegalArgumentException when mConn is not bound, for example
			// after a failed bind; that is caught and logged.
			mCtx.unbindService(mConn);
		} catch (Throwable e) {
			Logging.w(TAG, e);
		}		
	}
	
	/**
	 * Example: init Bundle with res_type "tts" and request without it → request gets res_type
	 * "tts". An existing request value is overwritten, and an empty init value leaves the request
	 * unchanged.
	 */
	private void supplyParams(Bundle params) {
		if (null == params || null == mInitParams) {
			return;
		}

		String res_type = mInitParams.getString(KEY_RES_TYPE);
		if (!TextUtils.isEmpty(res_type)) {
			params.putString(KEY_RES_TYPE, res_type);
		}
	}
}
