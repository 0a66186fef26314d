package com.dorrobex.module;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.dorrobex.module.download.DownloadMgr;
import com.dorrobex.module.download.DownloadTracker;
import com.dorrobex.module.download.HlsDownService;
import com.dorrobex.module.tiny.bean.VideoInfoModel;
import com.dorrobex.module.tiny.cache.ProxyVideoCacheManager;
import com.dorrobex.module.tiny.util.JsParamsUtil;
import com.dorrobex.module.tiny.util.ModuleUtil;
import com.dorrobex.module.tiny.view.FixdPlayView;
import com.dorrobex.module.tiny.view.FixzPlayView;
import com.dorrobex.module.tiny.view.FullBaseView;
import com.dorrobex.module.tiny.view.FullPlayView;
import com.google.android.exoplayer2.offline.DownloadService;
import com.ox.player.exo.ExoMediaPlayerFactory;
import com.ox.player.exo.ExoMediaSourceHelper;
import com.ox.player.exo.player.VideoView;
import com.ox.player.exo.player.VideoViewConfig;
import com.ox.player.exo.player.VideoViewManager;
import com.ox.player.ijk.IjkPlayerFactory;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YJOxPlayerModule extends UZModule{
	private VideoView dView;
	private FullBaseView fView;
	private UZModuleContext listener;
	private JsParamsUtil mJsParamsUtil;
	private final int SDK_PERMISSION_REQUEST = 12;
	public YJOxPlayerModule(UZWebView webView) {
		super(webView);
		mJsParamsUtil = JsParamsUtil.getInstance();
		getPermission();
	}

	/**
	 * Runtime permission requests exist only from Android M on; earlier versions grant them at
	 * install, so the request is skipped there.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void getPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			ArrayList<String> permissions = new ArrayList<String>();
			// With write already granted nothing is requested.
			if (ActivityCompat.checkSelfPermission(activity(),Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);//存储
			}
			if (permissions.size() > 0) {
				// The request code 12 is the one a permission result handler would have to match.
				ActivityCompat.requestPermissions(activity(), permissions.toArray(new String[permissions.size()]),SDK_PERMISSION_REQUEST);
			}
		}
	}

	public void jsmethod_addEventListener(UZModuleContext context){
		// The last registered context is kept and used by views created after this call; views
		// made before it keep the old listener, since setPlayData receives the value at creation
		// time.
		listener = context;
	}

	/**
	 * 固定列表播放无弹幕
	 * 参数：
	 * coreType	number	否	0  	exo内核 1ijk内核
	 * data	Array - dictionary	否	视频列表数据源，数据格式参考data数据格式
	 * openCache	boolean	否	true	是否开启缓存
	 * fixed	boolean	否	true	是否固定，不随页面滚动
	 * fixedOn	string	否	frameName	要添加到的frame名字，不传则添加到windows上
	 * x	number	否	0	frame坐标X（leftmargin）
	 * y	number	否	0	frame坐标Y（topmargin）
	 * w	number	否	1080	frame宽
	 * h	number	否		frame高默认会>1920
	 * radius	number	否	0	圆角
	 * */
	public void jsmethod_fixdPlay(final UZModuleContext context){
		// Default core here is 0, while fixzPlay defaults to 1, so the same call without coreType
		// picks different player factories in the two methods.
		int coreType = context.optInt("coreType",0);
		// A view from an earlier call is released and removed before the new one takes its place.
		if(dView!=null){
			dView.release();
			removeViewFromCurWindow(dView);
		}
		if(coreType == 0){
			// VideoViewManager.setConfig is global, so each play call overrides the player factory
			// used by every view created afterwards.
			VideoViewManager.setConfig(VideoViewConfig.newBuilder()
					.setPlayerFactory(ExoMediaPlayerFactory.create())
					.setEnableOrientation(false)
					.build());
			dView = new FixdPlayView(context());
		}else{
			VideoViewManager.setConfig(VideoViewConfig.newBuilder()
					.setPlayerFactory(IjkPlayerFactory.create())
					.setEnableOrientation(false)
					.build());
			dView = new FixzPlayView(context());
		}

		boolean openCache = context.optBoolean("openCache",true);
		boolean fixed = context.optBoolean("fixed",true);
		String fixedOn = context.optString("fixedOn","");
		int radius = UZUtility.dipToPix(context.optInt("radius",0));

		int w = mJsParamsUtil.w(context,context());
		int h = mJsParamsUtil.h(context,context());
		int x = mJsParamsUtil.x(context);
		int y = mJsParamsUtil.y(context);

		if(openCache){
			dView.setCacheEnabled(true);
		}

		// The third argument is false here and true in fixzPlay; per the method docs that flag
		// separates playback without and with danmaku.
		dView.setPlayData(context,listener,false,radius);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w,h);
		layoutParams.leftMargin = x;
		layoutParams.topMargin=y;
		// The extra true argument is the only difference from the insert calls for fView, which
		// use the four-argument form.
		insertViewToCurWindow(dView,layoutParams, fixedOn, fixed,true);
	}

	/**
	 * 固定列表播放带弹幕
	 * 参数：
	 * coreType	number	否	1  	ijk内核 0 exo内核
	 * openCache	boolean	否	true	是否开启缓存
	 * data	Array - dictionary	否	视频列表数据源，数据格式参考data数据格式
	 * fixed	boolean	否	true	是否固定，不随页面滚动
	 * fixedOn	string	否	frameName	要添加到的frame名字，不传则添加到windows上
	 * x	number	否	0	frame坐标X（leftmargin）
	 * y	number	否	0	frame坐标Y（topmargin）
	 * w	number	否	1080	frame宽
	 * h	number	否	1920	frame高
	 * radius	number	否	0	圆角
	 * */
	public void jsmethod_fixzPlay(UZModuleContext context){
		int coreType = context.optInt("coreType",1);
		if(dView!=null){
			dView.release();
			removeViewFromCurWindow(dView);
		}
		if(coreType == 0){
			VideoViewManager.setConfig(VideoViewConfig.newBuilder()
					.setPlayerFactory(ExoMediaPlayerFactory.create())
					.setEnableOrientation(false)
					.build());
			dView = new FixdPlayView(context());
		}else{
			VideoViewManager.setConfig(VideoViewConfig.newBuilder()
					.setPlayerFactory(IjkPlayerFactory.create())
					.setEnableOrientation(false)
					.build());
			dView = new FixzPlayView(context());
		}
		boolean openCache = context.optBoolean("openCache",true);
		boolean fixed = context.optBoolean("fixed",true);
		String fixedOn = context.optString("fixedOn","");
		int radius = UZUtility.dipToPix(context.optInt("radius",0));

		int w = mJsParamsUtil.w(context,context());
		int h = mJsParamsUtil.h(context,context());
		int x = mJsParamsUtil.x(context);
		int y = mJsParamsUtil.y(context);
		// The view is rebuilt here unconditionally, so the FixdPlayView chosen above for coreType
		// 0 is replaced and this method always ends up with a FixzPlayView; the config set above
		// still carries the chosen player factory.
		dView = new FixzPlayView(context());
		// With openCache false setCacheEnabled is not called at all, so the view keeps whatever
		// default it has.
		if(openCache){
			dView.setCacheEnabled(true);
		}
		dView.setPlayData(context,listener,true,radius);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w,h);
		layoutParams.leftMargin = x;
		layoutParams.topMargin=y;
		insertViewToCurWindow(dView,layoutParams, fixedOn, fixed,true);
	}

	/**
	 * 点播全屏播放界面
	 * 参数：
	 * data	Array - dictionary	否		视频列表数据源，数据格式参考data数据格式
	 * index	number	否	0
	 * hb	boolean	否	true	本地视频是否mtype为1
	 * hbNum	number	否	500	红包领取秒数
	 * hbText	string	否		红包领取文字
	 * *statusBarHeight	number	否	20	状态栏高度
	 * *btnColor	string	否	#000000	按钮颜色
	 * *hbBgColor	string	否	#ffffff	红包背景颜色
	 * *hbSize	number	否	18	红包文字大小
	 * *uInfoBgColor	string	否	#00ffffff	个人信息背景色
	 * *uHeight	number	否	60	个人信息高度
	 * *uRadius	number	否	20	个人信息圆角
	 * *uNameColor	string	否	#ffffff	个人信息昵称颜色
	 * *uNameSize	number	否	18	个人信息昵称文字大小
	 * *uContentColor	string	否	#ffffff	个人信息标题颜色
	 * *uContentSize	number	否	16	个人信息标题文字大小
	 * *btnSize	number	否	22	个按钮文字大小
	 * *showShare	boolean	否	true	是否显示分享默认显示
	 * *showLike	boolean	否	true	是否显示点赞默认显示
	 * *showComment	boolean	否	true	是否显示评论默认显示
	 * *shareImg	string	否		分享图片 缺省调用本地图片
	 * *shareImgSelect	string	否		选中状态分享图片 缺省调用本地图片
	 * *commentBadge	string	否		评论角标颜色
	 * *radius	number	否	0	顶部圆角，两个五角星中间的部分单独设置圆角，radius: {tl: 3,tr: 3}
	 * *hbTextColor	string	否	#000000	红包文字颜色
	 * *userInfo	object	否
	 * *userInfo:{ 
	 *		uid: "1" 用户ID
	 * 		userImg: "" 用户头像
	 * 		nickname: "" 用户昵称
	 * 		followed: false 是否关注
	 * 		isVip: true 是否会员
	 * 		likeNum: 123; 点赞数量
	 * 		vipDes: “99元/年” ，会员金额
	 * 		comments: 123; 评论数量
	 * 		likelike: true;//点赞显示大图
	 * 		collectlike: true;//收藏显示大图
	 *  	}
	 *  	items	Array-object	否
	 *  	items:{
	 *  		shareImg:"" 分享自有
	 *  		shareImgSelect:""分享圆圈自有
	 *  		commentImg:"" 评论自有
	 *  		commentImgSelect:""评论圆圈自有
	 *  		likeImg:""大拇指点赞自有
	 *  		likeImgSelect:""大拇指点赞圆圈自有
	 *  		icon:""五角星自有
	 *  		collectImg:""收藏自有
	 *  		collectImgSelect:""收藏圆圈自有
	 *  	}
	 *  */
	public void jsmethod_dbPlay(UZModuleContext context){
		VideoViewManager.setConfig(VideoViewConfig.newBuilder()
				.setPlayerFactory(IjkPlayerFactory.create())
				.setEnableOrientation(false)
				.build());
		boolean fixed = context.optBoolean("fixed",true);
		String fixedOn = context.optString("fixedOn","");

		int w = mJsParamsUtil.w(context,context());
		int h = mJsParamsUtil.h(context,context());
		int x = mJsParamsUtil.x(context);
		int y = mJsParamsUtil.y(context);

		// As with dView, an earlier fView is stopped and removed before it is replaced.
		if(fView!=null){
			fView.stop();
			removeViewFromCurWindow(fView);
		}
		fView = new FullPlayView(context());
		fView.setOnActionListener(new FullBaseView.OnActionListener() {
			@Override
			public void onClick(JSONObject ret) {
				// Clicks are forwarded only if addEventListener was called first; otherwise they
				// are dropped.
				if(listener!=null)listener.success(ret,false);
			}
		});
		// The boolean picks the mode: false here for on-demand playback, true in zbPlay for live
		// playback.
		fView.setData(context,false);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w,h);
		layoutParams.leftMargin = x;
		layoutParams.topMargin=y;
		insertViewToCurWindow(fView,layoutParams, fixedOn, fixed);
	}

	/**
	 * 直播全屏播放界面
	 * 参数：
	 * url	string	否	播放器URL
	 * hb	boolean	否	false	本地视频是否mtype为1
	 * fixed	boolean	否	true	是否固定，不随页面滚动
	 * fixedOn	string	否	frameName	要添加到的frame名字，不传则添加到windows上
	 * x	number	否	0	frame坐标X（leftmargin）
	 * y	number	否	0	frame坐标Y（topmargin）
	 * w	number	否	1080	frame宽
	 * h	number	否	1920	frame高
	 * statusBarHeight	number	否	20	状态栏高度
	 * btnColor	string	否	#000000	按钮颜色
	 * hbBgColor	string	否	#ffffff	红包背景颜色
	 * hbSize	number	否	18	红包文字大小
	 * uInfoBgColor	string	否	#00ffffff	个人信息背景色
	 * uHeight	number	否	60	个人信息高度
	 * uRadius	number	否	20	个人信息圆角
	 * uNameColor	string	否	#ffffff	个人信息昵称颜色
	 * uNameSize	number	否	18	个人信息昵称文字大小
	 * uContentColor	string	否	#ffffff	个人信息标题颜色
	 * uContentSize	number	否	16	个人信息标题文字大小
	 * btnSize	number	否	22	个按钮文字大小
	 * showShare	boolean	否	true	是否显示分享默认显示
	 * showLike	boolean	否	true	是否显示点赞默认显示
	 * showComment	boolean	否	true	是否显示评论默认显示
	 * shareImg	string	否		分享图片 缺省调用本地图片
	 * shareImgSelect	string	否		选中状态分享图片 缺省调用本地图片
	 * commentBadge	string	否		评论角标颜色
	 * radius	number	否	0	屏幕圆角
	 * userInfo	object	否
	 * userInfo:{ 
	 *		uid: "1" 用户ID
	 * 		userImg: "" 用户头像
	 * 		nickname: "" 用户昵称
	 * 		followed: false 是否关注
	 * 		isVip: true 是否会员
	 * 		likeNum: 123; 点赞数量
	 * 		vipDes: “99元/年” ，会员金额
	 * 		comments: 123; 评论数量
	 * 		likelike: true;//点赞显示大图
	 * 		collectlike: true;//收藏显示大图
	 *  	}
	 *  	items	Array-object	否
	 *  	items:{
	 *  		shareImg:"" 分享自有
	 *  		shareImgSelect:""分享圆圈自有
	 *  		commentImg:"" 评论自有
	 *  		commentImgSelect:""评论圆圈自有
	 *  		likeImg:""大拇指点赞自有
	 *  		likeImgSelect:""大拇指点赞圆圈自有
	 *  		icon:""五角星自有
	 *  		collectImg:""收藏自有
	 *  		collectImgSelect:""收藏圆圈自有
	 *  	}
	 *  */
	public void jsmethod_zbPlay(UZModuleContext context){
		VideoViewManager.setConfig(VideoViewConfig.newBuilder()
				.setPlayerFactory(IjkPlayerFactory.create())
				.setEnableOrientation(false)
				.build());
		boolean fixed = context.optBoolean("fixed",true);
		String fixedOn = context.optString("fixedOn","");

		int w = mJsParamsUtil.w(context,context());
		int h = mJsParamsUtil.h(context,context());
		int x = mJsParamsUtil.x(context);
		int y = mJsParamsUtil.y(context);

		if(fView!=null){
			fView.stop();
			removeViewFromCurWindow(fView);
		}
		fView = new FullPlayView(context());
		fView.setOnActionListener(new FullBaseView.OnActionListener() {
			@Override
			public void onClick(JSONObject ret) {
				if(listener!=null)listener.success(ret,false);
			}
		});
		fView.setData(context,true);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w,h);
		layoutParams.leftMargin = x;
		layoutParams.topMargin=y;
		insertViewToCurWindow(fView,layoutParams, fixedOn, fixed);
	}

	/**
	 * 点播红包操作
	 * 参数：
	 * action	number	否	3
	 * 1 start
	 * 2 pause
	 * 3 stop
	 * 4 reload
	 * */
	public void jsmethod_hongbaoAction (final UZModuleContext context){
		if(fView!=null){
			// Action defaults to 3, which the doc lists as stop.
			int action = context.optInt("action",3);
			fView.hongbaoAction(action);
		}
	}

	/**
	 * 更新固定播放列表
	 * */
	public void jsmethod_updateDataAtIndex(UZModuleContext context){
		// The fixed list is updated from the "data" object; a call without one is for the feed.
		if(dView!=null && context.optJSONObject("data")!=null){
			int index = context.optInt("index",0);
			JSONObject dataDic = context.optJSONObject("data");
			String  vid = dataDic.optString("vid","");
			String  uid = dataDic.optString("uid","");
			String  title = dataDic.optString("title","");
			String  thumb = dataDic.optString("thumb","");
			String  url = dataDic.optString("url","");

			// URLs with the "widget" prefix are widget-relative paths and are turned into real
			// file paths before playback; other URLs are kept as given.
			if(url.startsWith("widget")){
				url = context.makeRealPath(url);
			}
			int screenScale = dataDic.optInt("screenScale",0);
			String itemIndex = dataDic.optString("index","");
			VideoInfoModel model = new VideoInfoModel(title,thumb,url,false,screenScale,itemIndex,vid,uid);
			dView.updateData(index, model);
		}
		if(fView!=null){
			int index = context.optInt("index",0);
			String  url = context.optString("url","");
			fView.updateDataAtIndex(index,url);
		}
	}

	/**
	 * 更新所有固定列表数据
	 * */
	public void jsmethod_updateAll(UZModuleContext context){
		if(dView!=null){
			List<VideoInfoModel> mBeans = ModuleUtil.getfixdList(context);
			dView.updateAll(mBeans);
		}
	}

	/**
	 * 设置红包进度
	 * */
	public void jsmethod_setHBProgress(UZModuleContext context){
		if(fView!=null){
			int progress = context.optInt("progress",0);
			fView.setHBProgress(progress);
		}
	}

	/**
	 * 添加标签
	 * 参数：
	 * usertag number 否 null 用于成功返回标识
	 *tag	object	否	null	添加标签自有
	 **/
	public void jsmethod_addComponent(UZModuleContext context){
		// This method sends a result for each view present, and one failure per branch when there
		// is no view at all; every result is sent with keep-alive true.
		if(dView!=null){
			JSONObject tag = null;

			try {
				tag = context.asJSONObject();
				dView.addComponent(tag,context);
				success(context);
			} catch (JSONException e) {
				fail(context);
			}
		}else if(fView==null){
			fail(context);
		}

		if(fView!=null){
			JSONObject tag = null;
			try {
				tag = context.asJSONObject();
				fView.addComponent(tag,context);
				success(context);
			} catch (JSONException e) {
				fail(context);
			}
		}else if(dView==null){
			fail(context);
		}
	}

	/**
	 * 修改标签
	 * 参数：
	 * usertag number 否 null 用于成功返回标识
	 *tag	object	否	null	添加标签自有
	 **/
	public void jsmethod_updateComponent(UZModuleContext context){
		// This sends the same results as addComponent, and also calls addComponent, so an
		// existing tag is only changed if addComponent itself replaces matching tags.
		if(dView!=null){
			JSONObject tag = null;

			try {
				tag = context.asJSONObject();
				dView.addComponent(tag,context);
				success(context);
			} catch (JSONException e) {
				fail(context);
			}
		}else if(fView==null){
			fail(context);
		}

		if(fView!=null){
			JSONObject tag = null;

			try {
				tag = context.asJSONObject();
				fView.addComponent(tag,context);
				success(context);
			} catch (JSONException e) {
				fail(context);
			}
		}else if(dView==null){
			fail(context);
		}
	}

	/**
	 * 插入顶部颜色渐变
	 * 参数：
	 * colors	Array - string	否	数组长度2  null 渐变颜色
	 **/
	public void jsmethod_addStyle(UZModuleContext context){
		if(fView!=null){
			try {
				JSONObject style = context.asJSONObject();
				fView.addStyle(style,context);
				success(context);
			} catch (JSONException e) {
				fail(context);
			}
		}else{
			fail(context);
		}
	}

	public void jsmethod_updateStyles(UZModuleContext context){
		if(fView!=null){
			try {
				JSONObject para = context.asJSONObject();
				JSONArray styles = para.optJSONArray("styles");
				fView.updateStyles(styles,context);
				success(context);
			} catch (JSONException e) {
				fail(context);
			}
		}else{
			fail(context);
		}
	}

	/**
	 * 更新个人信息
	 * 参数：
	 * userInfo	object	否	null 用户信息
	 * userInfo{	image	String	 用户头像
	 * ...	titile	String	 标题
	 * ...	vipDes	String	 会员说明	
	 * ...	nickname	String	 用户昵称
	 * ...	btnTitle	String	 按钮文字
	 * ...	isVip	boolean	 是否会员
	 * ...	followed	boolean	 是否关注
	 * ...	}
	 * */
	public void jsmethod_updateUserInfo (final UZModuleContext context){
		if(fView!=null){
			JSONObject para = context.asJSONObject();
			if(para!=null){
				JSONObject userInfo = para.optJSONObject("userInfo");
				fView.updateUserInfo(userInfo);
				success(context);
			}else{
				fail(context);
			}
		}else{
			fail(context);
		}
	}

	/**
	 * 最后追加数据
	 * */
	public void jsmethod_addDataAfter(UZModuleContext context){
		if(fView!=null){
			List<VideoInfoModel> videos = ModuleUtil.getdbList(context);
			// An empty parsed list is reported as failure and leaves the current data unchanged.
			if(videos.size()>0){
				fView.addDataAfter(videos);
				success(context);
			}else{
				fail(context);
			}
		}else{
			fail(context);
		}
	}

	/**
	 * 最前追加数据
	 * */
	public void jsmethod_addDataBefore(UZModuleContext context){
		if(fView!=null){
			List<VideoInfoModel> videos = ModuleUtil.getdbzList(context);
			if(videos.size()>0){
				fView.addDataBefore(videos);
				success(context);
			}else{
				fail(context);
			}
		}else{
			fail(context);
		}
	}

	/**
	 * 显示vip按钮
	 * */
	public void jsmethod_showVipView(UZModuleContext context){
		if(dView!=null)dView.addVipView();
	}

	/**
	 * 隐藏vip按钮
	 * */
	public void jsmethod_hideVipView(UZModuleContext context){
		if(dView!=null)dView.removeVipView();
	}

	public void jsmethod_stopFresh(UZModuleContext context){
		if(fView!=null)fView.stopFresh();
	}

	/**
	 * 清除缓存成功后会回调
	 * */
	public void jsmethod_clearCache(UZModuleContext context){
		ProxyVideoCacheManager.clearAllCache(context());
		ExoMediaSourceHelper.getInstance(context()).clearCache();

		try {
			JSONObject ret = new JSONObject();
			ret.put("code",0);
			ret.put("text","清除缓存完成!");
			// The callback reports completion right after both clear calls return, without
			// checking their results.
			context.success(ret,true);
		} catch (JSONException e) {
		}
	}

	public void jsmethod_next(UZModuleContext context){
		if(dView!=null)dView.next();
		if(fView!=null)fView.next();
	}

	public void jsmethod_prev(UZModuleContext context){
		if(dView!=null)dView.prev();
		if(fView!=null)fView.prev();
	}

	public void jsmethod_playIndex(UZModuleContext context){
		int index = context.optInt("index",0);
		if(dView!=null)dView.playIndex(index);
		if(fView!=null)fView.playIndex(index);
	}

	/**
	 * 播放开始
	 * */
	public void jsmethod_start(UZModuleContext context){
		if(dView!=null)dView.start();
		if(fView!=null)fView.start();
	}

	/**
	 * 播放暂停
	 * */
	public void jsmethod_pause(UZModuleContext context){
		if(dView!=null)dView.pause();
		if(fView!=null)fView.pause();
	}

	/**
	 * 播放重播
	 * */
	public void jsmethod_replay(UZModuleContext context){
		if(dView!=null)dView.replay(true);
		if(fView!=null)fView.replay();
	}

	/**
	 * 播放开始
	 * */
	public void jsmethod_showPlay(UZModuleContext context){
		if(dView!=null){
			dView.start();
			dView.setVisibility(View.VISIBLE);
		}

		if(fView!=null){
			fView.start();
			fView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 播放结束
	 * */
	public void jsmethod_hidePlay(UZModuleContext context){
		if(dView!=null){
			dView.pause();
			dView.setVisibility(View.GONE);
		}
		if(fView!=null){
			fView.pause();
			fView.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取总时长
	 * */
	public void jsmethod_duration(UZModuleContext context){
		if(dView!=null){
			long duration = dView.getDuration();
			try {
				JSONObject ret = new JSONObject();
				ret.put("code",0);
				ret.put("duration",duration);
				// With both views present the caller gets two callbacks, one per view, in the
				// order dView then fView.
				context.success(ret,true);
			} catch (JSONException e) {
			}
		}

		if(fView!=null){
			long duration = fView.getDuration();
			try {
				JSONObject ret = new JSONObject();
				ret.put("code",0);
				ret.put("duration",duration);
				context.success(ret,true);
			} catch (JSONException e) {
			}
		}
	}

	public void jsmethod_getSpeed(UZModuleContext context){
		if(dView!=null){
			float speed = dView.getSpeed();
			try {
				JSONObject ret = new JSONObject();
				ret.put("code",0);
				ret.put("speed",speed);
				context.success(ret,true);
			} catch (JSONException e) {
			}
		}else{
			fail(context);
		}
	}

	/**
	 * 获取播放信息
	 * */
	public void jsmethod_getInfo(UZModuleContext context){
		if(dView!=null){
			int w = dView.getVideoSize()[0];
			int h = dView.getVideoSize()[1];
			long duration = dView.getDuration();
			long position = dView.getCurrentPosition();
			JSONObject item = dView.getCurrentItem();
			try {
				JSONObject ret = new JSONObject();
				ret.put("code",0);
				ret.put("w",w);
				ret.put("h",h);
				ret.put("duration",duration);
				ret.put("position",position);
				ret.put("item",item);
				context.success(ret,true);
			} catch (JSONException e) {
			}
		}

		if(fView!=null){
			int w = fView.getVideoSize()[0];
			int h = fView.getVideoSize()[1];
			long duration = fView.getDuration();
			long position = fView.getCurrentPosition();
			JSONObject item = fView.getCurrentItem();
			try {
				JSONObject ret = new JSONObject();
				ret.put("code",0);
				ret.put("w",w);
				ret.put("h",h);
				ret.put("duration",duration);
				ret.put("position",position);
				ret.put("item",item);
				context.success(ret,true);
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * 获取截图（base64）
	 * */
	public void jsmethod_screenShot(UZModuleContext context){
		if(dView!=null){
			Bitmap bitmap = dView.doScreenShot();
			try {
				String base64 = ModuleUtil.base64String(bitmap);
				JSONObject ret = new JSONObject();
				ret.put("code",0);
				ret.put("base64",base64);
				context.success(ret,true);
			} catch (JSONException | IOException e) {
			}
		}

		if(fView!=null){
			Bitmap bitmap = fView.doScreenShot();
			try {
				String base64 = ModuleUtil.base64String(bitmap);
				JSONObject ret = new JSONObject();
				ret.put("code",0);
				ret.put("base64",base64);
				context.success(ret,true);
			} catch (JSONException | IOException e) {
			}
		}
	}

	/**
	 * 获取当前播放进度
	 * */
	public void jsmethod_position(UZModuleContext context){
		if(dView!=null){
			long position = dView.getCurrentPosition();
			try {
				JSONObject ret = new JSONObject();
				ret.put("code",0);
				ret.put("position",position);
				context.success(ret,true);
			} catch (JSONException e) {
			}
		}

		if(fView!=null){
			long position = fView.getCurrentPosition();
			try {
				JSONObject ret = new JSONObject();
				ret.put("code",0);
				ret.put("position",position);
				context.success(ret,true);
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * 设置播放进度
	 * */
	public void jsmethod_seekTo(UZModuleContext context){
		if(dView!=null){
			long position = context.optLong("position",0);
			// Position is passed through as given; the default 0 seeks to the start.
			dView.seekTo(position);
		}
		if(fView!=null){
			long position = context.optLong("position",0);
			fView.seekTo(position);
		}
	}

	/**
	 * 删除播放界面
	 * */
	public void jsmethod_remove(UZModuleContext context){
		if(dView!=null){
			// dView is released before removal while fView is only stopped; both references are
			// cleared so later calls see no view.
			dView.release();
			removeViewFromCurWindow(dView);
			dView = null;
		}
		if(fView!=null){
			fView.stop();
			removeViewFromCurWindow(fView);
			fView = null;
		}
	}

	public void jsmethod_isFull(UZModuleContext context){
		if(dView!=null){
			try {
				JSONObject ret = new JSONObject();
				ret.put("code",0);
				ret.put("isFull",dView.isFullScreen());
				context.success(ret,true);
			} catch (JSONException e) {
			}
		}

		if(fView!=null){
			try {
				JSONObject ret = new JSONObject();
				ret.put("code",0);
				ret.put("isFull",fView.isFull());
				context.success(ret,true);
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * 设置音量大小
	 * */
	public void jsmethod_setVolume(UZModuleContext context){
		// The same volume is used for both channels of dView.
		long volume = context.optLong("volume",0);
		if(dView!=null){
			dView.setVolume(volume,volume);
		}
		if(fView!=null){
			fView.setVolume(volume);
		}
	}

	/**
	 * 开启或者关闭静音
	 * */
	public void jsmethod_setMuted(UZModuleContext context){
		boolean isMute = context.optBoolean("isMute",false);
		if(dView!=null){
			dView.setMute(isMute);
		}
		if(fView!=null){
			fView.setMuted(isMute);
		}
	}

	/**
	 * 设置播放速度
	 * */
	public void jsmethod_setSpeed(UZModuleContext context){
		float speed = (float) context.optDouble("speed",1);
		if(dView!=null){
			dView.setSpeed(speed);
		}
		if(fView!=null){
			fView.setSpeed(speed);
		}
	}

	/**
	 * 退出全屏
	 * */
	public void jsmethod_exitFullScreen(UZModuleContext context){
		if(dView!=null){
			dView.stopFullScreen();
		}
		if(fView!=null){
			fView.stopFullScreen();
		}
	}

	/**
	 * 进入全屏
	 * */
	public void jsmethod_enterFullScreen(UZModuleContext context){
		if(dView!=null){
			dView.enterFullScreen();
		}
		if(fView!=null){
			fView.startFullScreen();
		}
	}

	public void jsmethod_isLock(UZModuleContext context){
		if(dView!=null){
			try {
				JSONObject ret = new JSONObject();
				ret.put("code",0);
				ret.put("isLock",dView.isLock());
				context.success(ret,true);
			} catch (JSONException e) {
				fail(context);
			}
		}else{
			fail(context);
		}
	}

	public void jsmethod_addDanmaku(UZModuleContext context){
		if(dView!=null){
			boolean isSelf = context.optBoolean("isSelf",false);
			String text = context.optString("text","");
			dView.addDanmaku(text,isSelf);
		}else{
			fail(context);
		}
	}

	/**
	 * 开始 HLS下载
	 * 参数：
	 * url	string	否		url
	 * */
	public void jsmethod_hlsStartDownload(final UZModuleContext context){
		String url = context.optString("url","");

		if(!TextUtils.isEmpty(url)){
			Uri uri = Uri.parse(url);
			DownloadMgr mgr = DownloadMgr.getInstance();
			mgr.setContext(context());
			DownloadTracker downloadTracker = mgr.getDownloadTracker();
			// A new listener is added on every start call and none is ever removed, so repeated
			// downloads trigger repeated callbacks on older contexts; any change in the tracker,
			// not only completion, is reported as "下载完成" with code 1.
			downloadTracker.addListener(new DownloadTracker.Listener() {
				@Override
				public void onDownloadsChanged() {
					try {
						JSONObject ret = new JSONObject();
						ret.put("code",1);
						ret.put("text","下载完成");
						context.success(ret,true);
					} catch (JSONException e) {
					}
				}
			});
			// Starting a plain service can throw IllegalStateException when the app is in the
			// background on newer Android versions; the foreground start is the fallback.
			try {
				DownloadService.start(context(), HlsDownService.class);
			} catch (IllegalStateException e) {
				DownloadService.startForeground(context(), HlsDownService.class);
			}
			// toggleDownload with the same arguments is used for both start and stop, so whether
			// this call starts or stops depends on the tracker's current state for that URI.
			downloadTracker.toggleDownload(activity(),"hls",uri,"m3u8");
		}else{
			fail(context);
		}
	}

	/**
	 * 暂停 HLS下载
	 * 参数：
	 * url	string	否		url
	 * */
	public void jsmethod_hlsStopDownload(UZModuleContext context){
		String url = context.optString("url","");

		if(!TextUtils.isEmpty(url)){
			Uri uri = Uri.parse(url);
			// setContext is not called here, so this relies on hlsStartDownload having set the
			// manager's context first.
			DownloadMgr mgr = DownloadMgr.getInstance();
			DownloadTracker downloadTracker = mgr.getDownloadTracker();
			downloadTracker.toggleDownload(activity(),"hls",uri,"m3u8");
			success(context);
		}else{
			fail(context);
		}
	}

	/**
	 * 移除HLS下载
	 * @param context
	 * 参数：
	 * url	string	否		url
	 */
	public void jsmethod_hlsRemoveDownload(UZModuleContext context){
		String url = context.optString("url","");

		if(!TextUtils.isEmpty(url)){
			DownloadMgr mgr = DownloadMgr.getInstance();
			mgr.setContext(context());
			mgr.getDownloadManager().removeDownload(Uri.parse(url).toString());
			success(context);
		}else{
			fail(context);
		}
	}

	public void jsmethod_adSkip(UZModuleContext context){
		if(dView!=null){
			dView.skip();
		}
	}

	public void jsmethod_adUpdate (final UZModuleContext context){
		JSONObject ad = context.asJSONObject();
		if(dView!=null){
			dView.adUpdate(ad);
		}
	}

	@Override
	public void onClean() {
		if (dView != null) {
			// dView is cleaned but not removed from the window here, unlike fView below.
			dView.clean();
			dView=null;
		}
		if(fView!=null){
			fView.stop();
			removeViewFromCurWindow(fView);
			fView = null;
		}
	}

	private void success(UZModuleContext context){
		try {
			JSONObject ret = new JSONObject();
			ret.put("code",0);
			ret.put("text","成功");
			context.success(ret,true);
		} catch (JSONException e) {
		}
	}

	/**
	 * Failure is also delivered through success() with code -1, so callers must check code rather
	 * than rely on an error callback.
	 */
	private void fail(UZModuleContext context){
		try {
			JSONObject ret = new JSONObject();
			ret.put("code",-1);
			ret.put("text","失败");
			context.success(ret,true);
		} catch (JSONException e) {
		}
	}
}
