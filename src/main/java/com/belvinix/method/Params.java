/*
 * Builds loopj RequestParams for each server call. Every builder adds ver and model, usually op,
 * and paging or item fields where needed. Each also adds a sign made by passing the caller's rs
 * plus a fixed key literal through Md5.Md5. A caller can take rs from getRandomString and pass it
 * to any builder. ver comes from getVersion, which reads and caches the package versionName,
 * except in the 2.0 group, which fixes ver and adds the OS release. The only state is the cached
 * version and the shared instance.
 */
package com.belvinix.method;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.loopj.android.http.RequestParams;

import java.util.Random;

public class Params {
	/**
	 * Filled lazily by getInstance; it is public and non-final, so any code can replace it or set
	 * it to null.
	 */
	public static Params params;
	/**
	 * Cache of the package versionName; it stays null until a lookup succeeds with a non-null
	 * name.
	 */
	public static String appVersion = null;// 应用版本名

	public Params() {
	}

	/**
	 * Creates the instance on the first call and returns the same one afterwards. The constructor
	 * is public too, so separate instances can exist; they behave the same because the builders
	 * use no instance state.
	 */
	public static Params getInstance() {
		if (params == null) {
			params = new Params();
		}
		return params;
	}

	public String getRandomString() {
		// A new Random is made on every call. nextInt(30) gives 0 through 29, so rs is one of
		// thirty strings such as "0", "7" or "29".
		Random random = new Random();
		String rs = Integer.toString(random.nextInt(30));
		return rs;
	}

	static public String getVersion() {
		// Returned when the lookup below throws.
		String version = "1.0";

		// PackageManager is queried only while nothing is cached; once appVersion holds a name,
		// later calls return it without touching App.context().
		if (appVersion == null) {
			try {
				PackageManager manager = App.context().getPackageManager();
				PackageInfo info = manager.getPackageInfo(App.context().getPackageName(), 0);

				// If versionName is null, this call returns null and the cache stays null, so the
				// next call looks it up again.
				version = info.versionName;
				// Cached only after a successful lookup; if getPackageInfo throws, the catch
				// leaves appVersion null and this call returns "1.0".
				appVersion = version;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			version = appVersion;
		}

		return version;
	}

	/*
	 * 获取各个数据的各个界面内容
	 */
	public RequestParams getHomelist(String rs, String start, String limit) {
		// Pattern for every list builder: a fresh RequestParams on each call, so returned objects
		// are never shared. start and limit go out unchanged as strings; for example, start "0"
		// and limit "10" ask for the first ten entries.
		RequestParams r = new RequestParams();
		r.add("ver", getVersion());
		r.add("model", "list");
		r.add("op", "getHome");
		r.add("start", start);
		r.add("limit", limit);
		// rs "7" yields Md5.Md5 of "7" followed by the key literal. rs itself is not added to the
		// params; only the derived sign is.
		r.add("sign", Md5.Md5(rs + "YOUR_SIGN_KEY"));
		return r;
	}

	public RequestParams getFushilist(String rs, String start, String limit) {
		RequestParams r = new RequestParams();
		r.add("ver", getVersion());
		r.add("model", "list");
		// Differs from getHomelist only in op, as does every list builder down to getHumenlist.
		r.add("op", "getFushi");
		r.add("start", start);
		r.add("limit", limit);
		r.add("sign", Md5.Md5(rs + "YOUR_SIGN_KEY"));
		return r;
	}

	public RequestParams getLironglist(String rs, String start, String limit) {
		RequestParams r = new RequestParams();
		r.add("ver", getVersion());
		r.add("model", "list");
		r.add("op", "getLirong");
		r.add("start", start);
		r.add("limit", limit);
		r.add("sign", Md5.Md5(rs + "YOUR_SIGN_KEY"));
		return r;
	}

	public RequestParams getFucklist(String rs, String start, String limit) {
		RequestParams r = new RequestParams();
		r.add("ver", getVersion());
		r.add("model", "list");
		r.add("op", "getFuck");
		r.add("start", start);
		r.add("limit", limit);
		r.add("sign", Md5.Md5(rs + "YOUR_SIGN_KEY"));
		return r;
	}

	public RequestParams getYulelist(String rs, String start, String limit) {
		RequestParams r = new RequestParams();
		r.add("ver", getVersion());
		r.add("model", "list");
		r.add("op", "getYule");
		r.add("start", start);
		r.add("limit", limit);
		r.add("sign", Md5.Md5(rs + "YOUR_SIGN_KEY"));
		return r;
	}

	public RequestParams getNewslist(String rs, String start, String limit) {
		RequestParams r = new RequestParams();
		r.add("ver", getVersion());
		r.add("model", "list");
		r.add("op", "getNews");
		r.add("start", start);
		r.add("limit", limit);
		r.add("sign", Md5.Md5(rs + "YOUR_SIGN_KEY"));
		return r;
	}

	public RequestParams getTravellist(String rs, String start, String limit) {
		RequestParams r = new RequestParams();
		r.add("ver", getVersion());
		r.add("model", "list");
		// The op here is getImg, which does not follow the method's name.
		r.add("op", "getImg");
		r.add("start", start);
		r.add("limit", limit);
		r.add("sign", Md5.Md5(rs + "YOUR_SIGN_KEY"));
		return r;
	}

	public RequestParams getJokelist(String rs, String start, String limit) {
		RequestParams r = new RequestParams();
		r.add("ver", getVersion());
		r.add("model", "list");
		r.add("op", "getJoke");
		r.add("start", start);
		r.add("limit", limit);
		r.add("sign", Md5.Md5(rs + "YOUR_SIGN_KEY"));
		return r;
	}

	public RequestParams getCarlist(String rs, String start, String limit) {
		RequestParams r = new RequestParams();
		r.add("ver", getVersion());
		r.add("model", "list");
		r.add("op", "getCar");
		r.add("start", start);
		r.add("limit", limit);
		r.add("sign", Md5.Md5(rs + "YOUR_SIGN_KEY"));
		return r;
	}

	public RequestParams getWatchlist(String rs, String start, String limit) {
		RequestParams r = new RequestParams();
		r.add("ver", getVersion());
		r.add("model", "list");
		r.add("op", "getWatch");
		r.add("start", start);
		r.add("limit", limit);
		r.add("sign", Md5.Md5(rs + "YOUR_SIGN_KEY"));
		return r;
	}

	public RequestParams getShumalist(String rs, String start, String limit) {
		RequestParams r = new RequestParams();
		r.add("ver", getVersion());
		r.add("model", "list");
		r.add("op", "getShuma");
		r.add("start", start);
		r.add("limit", limit);
		r.add("sign", Md5.Md5(rs + "YOUR_SIGN_KEY"));
		return r;
	}

	public RequestParams getHumenlist(String rs, String start, String limit) {
		RequestParams r = new RequestParams();
		r.add("ver", getVersion());
		r.add("model", "list");
		r.add("op", "getHumen");
		r.add("start", start);
		r.add("limit", limit);
		r.add("sign", Md5.Md5(rs + "YOUR_SIGN_KEY"));
		return r;
	}

	// 以下接口固定使用 ver 2.0:
	public RequestParams getIndexFeaturedParams(String rs, String start, String limit) {
		RequestParams r = new RequestParams();
		// ver is fixed at 2.0 instead of coming from getVersion, so these requests do not change
		// when the installed version changes.
		r.add("ver", "2.0");
		r.add("model", "index");
		r.add("op", "getFeatured");
		// os_version carries the device's Android release string, for example "8.1.0"; only this
		// 2.0 group sends it.
		r.add("os_version", Build.VERSION.RELEASE);
		r.add("start", start);
		r.add("limit", limit);
		r.add("sign", Md5.Md5(rs + "YOUR_SIGN_KEY"));
		return r;
	}

	public RequestParams getAppHotParams(String rs, String start, String limit) {
		RequestParams r = new RequestParams();
		r.add("ver", "2.0");
		// getGameHotParams sends the same op getHot, so model (Software or game) is the only field
		// that tells the two requests apart.
		r.add("model", "Software");
		r.add("op", "getHot");
		r.add("os_version", Build.VERSION.RELEASE);
		r.add("start", start);
		r.add("limit", limit);
		r.add("sign", Md5.Md5(rs + "YOUR_SIGN_KEY"));
		return r;
	}

	public RequestParams getAppDayParams(String rs, String start, String limit) {
		RequestParams r = new RequestParams();
		r.add("ver", "2.0");
		r.add("model", "Software");
		r.add("op", "getDay");
		r.add("os_version", Build.VERSION.RELEASE);
		r.add("start", start);
		r.add("limit", limit);
		r.add("sign", Md5.Md5(rs + "YOUR_SIGN_KEY"));
		return r;
	}

	public RequestParams getGameHotParams(String rs, String start, String limit) {
		RequestParams r = new RequestParams();
		r.add("ver", "2.0");
		r.add("model", "game");
		r.add("op", "getHot");
		r.add("os_version", Build.VERSION.RELEASE);
		r.add("start", start);
		r.add("limit", limit);
		r.add("sign", Md5.Md5(rs + "YOUR_SIGN_KEY"));
		return r;
	}

	public RequestParams getIndexNewParams(String rs, String start, String limit) {
		RequestParams r = new RequestParams();
		r.add("ver", "2.0");
		// Same model as getIndexFeaturedParams; only the op differs.
		r.add("model", "index");
		r.add("op", "getNew");
		r.add("os_version", Build.VERSION.RELEASE);
		r.add("start", start);
		r.add("limit", limit);
		r.add("sign", Md5.Md5(rs + "YOUR_SIGN_KEY"));
		return r;
	}

	/**
	 * @return the icon
	 */
	public RequestParams getFushiicon(String rs, String start, String limit) {
		RequestParams r = new RequestParams();
		r.add("ver", getVersion());
		// Slide builders use model slide and the list's op name with a Pic suffix; paging and sign
		// work as in the list builders.
		r.add("model", "slide");
		r.add("op", "getFushiPic");
		r.add("start", start);
		r.add("limit", limit);
		r.add("sign", Md5.Md5(rs + "YOUR_SIGN_KEY"));
		return r;
	}

	/*
	 * 获取其他的图标
	 */
	public RequestParams getFuckicon(String rs, String start, String limit) {
		RequestParams r = new RequestParams();
		r.add("ver", getVersion());
		r.add("model", "slide");
		r.add("op", "getFuckPic");
		r.add("start", start);
		r.add("limit", limit);
		r.add("sign", Md5.Md5(rs + "YOUR_SIGN_KEY"));
		return r;
	}

	public RequestParams getLirongicon(String rs, String start, String limit) {
		RequestParams r = new RequestParams();
		r.add("ver", getVersion());
		r.add("model", "slide");
		r.add("op", "getLirongPic");
		r.add("start", start);
		r.add("limit", limit);
		r.add("sign", Md5.Md5(rs + "YOUR_SIGN_KEY"));
		return r;
	}

	public RequestParams getYuleicon(String rs, String start, String limit) {
		RequestParams r = new RequestParams();
		r.add("ver", getVersion());
		r.add("model", "slide");
		r.add("op", "getYulePic");
		r.add("start", start);
		r.add("limit", limit);
		r.add("sign", Md5.Md5(rs + "YOUR_SIGN_KEY"));
		return r;
	}

	public RequestParams getNewsicon(String rs, String start, String limit) {
		RequestParams r = new RequestParams();
		r.add("ver", getVersion());
		r.add("model", "slide");
		r.add("op", "getNewsPic");
		r.add("start", start);
		r.add("limit", limit);
		r.add("sign", Md5.Md5(rs + "YOUR_SIGN_KEY"));
		return r;
	}

	public RequestParams getTravelicon(String rs, String start, String limit) {
		RequestParams r = new RequestParams();
		r.add("ver", getVersion());
		r.add("model", "slide");
		// getImgPic pairs with getTravellist's getImg, not with the method name.
		r.add("op", "getImgPic");
		r.add("start", start);
		r.add("limit", limit);
		r.add("sign", Md5.Md5(rs + "YOUR_SIGN_KEY"));
		return r;
	}

	public RequestParams getJokeicon(String rs, String start, String limit) {
		RequestParams r = new RequestParams();
		r.add("ver", getVersion());
		r.add("model", "slide");
		r.add("op", "getJokePic");
		r.add("start", start);
		r.add("limit", limit);
		r.add("sign", Md5.Md5(rs + "YOUR_SIGN_KEY"));
		return r;
	}

	public RequestParams getCaricon(String rs, String start, String limit) {
		RequestParams r = new RequestParams();
		r.add("ver", getVersion());
		r.add("model", "slide");
		r.add("op", "getCarPic");
		r.add("start", start);
		r.add("limit", limit);
		r.add("sign", Md5.Md5(rs + "YOUR_SIGN_KEY"));
		return r;
	}

	public RequestParams getWatchicon(String rs, String start, String limit) {
		RequestParams r = new RequestParams();
		r.add("ver", getVersion());
		r.add("model", "slide");
		r.add("op", "getWatchPic");
		r.add("start", start);
		r.add("limit", limit);
		r.add("sign", Md5.Md5(rs + "YOUR_SIGN_KEY"));
		return r;
	}

	public RequestParams getHomeicon(String rs, String start, String limit) {
		RequestParams r = new RequestParams();
		r.add("ver", getVersion());
		r.add("model", "slide");
		r.add("op", "getHomePic");
		r.add("start", start);
		r.add("limit", limit);
		r.add("sign", Md5.Md5(rs + "YOUR_SIGN_KEY"));
		return r;
	}

	public RequestParams getShumaicon(String rs, String start, String limit) {
		RequestParams r = new RequestParams();
		r.add("ver", getVersion());
		r.add("model", "slide");
		r.add("op", "getShumaPic");
		r.add("start", start);
		r.add("limit", limit);
		r.add("sign", Md5.Md5(rs + "YOUR_SIGN_KEY"));
		return r;
	}

	public RequestParams getHumenicon(String rs, String start, String limit) {
		RequestParams r = new RequestParams();
		r.add("ver", getVersion());
		r.add("model", "slide");
		r.add("op", "getHumenPic");
		r.add("start", start);
		r.add("limit", limit);
		r.add("sign", Md5.Md5(rs + "YOUR_SIGN_KEY"));
		return r;
	}

	/*
	 * 获取喜欢的数据
	 */
	public RequestParams getLove(String rs, String start, String limit, String tid) {
		RequestParams r = new RequestParams();
		r.add("ver", getVersion());
		r.add("model", "like");
		r.add("op", "getGroom");
		// The only paged builder that also sends a tid, so start and limit page results for a
		// single item.
		r.add("tid", tid);
		r.add("start", start);
		r.add("limit", limit);
		r.add("sign", Md5.Md5(rs + "YOUR_SIGN_KEY"));
		return r;
	}

	/*
	 * 添加喜欢或者取消喜欢
	 */
	public RequestParams getloveback(String rs, String tid) {
		// No paging: one tid per call under model feedback. No field says whether to add or
		// remove, so that choice is not made in this request.
		RequestParams r = new RequestParams();
		r.add("ver", getVersion());
		r.add("model", "feedback");
		r.add("op", "love");
		r.add("tid", tid);
		r.add("sign", Md5.Md5(rs + "YOUR_SIGN_KEY"));
		return r;
	}

	/*
	 * 检查是否有新版本
	 */
	public RequestParams getNewapk(String rs) {
		RequestParams r = new RequestParams();
		// Sends no op; ver, carrying the installed versionName, is the only client state this
		// request reports.
		r.add("ver", getVersion());
		r.add("model", "update");
		r.add("sign", Md5.Md5(rs + "YOUR_SIGN_KEY"));
		return r;
	}

	/*
	 * 获取首页的标题信息
	 */
	public RequestParams getShouyetite(String rs, String tid) {
		RequestParams r = new RequestParams();
		r.add("ver", getVersion());
		// No op field: model gettitle together with the tid selects the data.
		r.add("model", "gettitle");
		r.add("tid", tid);
		r.add("sign", Md5.Md5(rs + "YOUR_SIGN_KEY"));
		return r;
	}

	/*
	 * 发送用户信息 给出自己的意见.
	 */
	public RequestParams sendmsgtoback(String rs, String text, String qQory) {
		RequestParams r = new RequestParams();
		r.add("ver", getVersion());
		// Shares model feedback with getloveback; op note is what separates the two requests.
		r.add("model", "feedback");
		r.add("op", "note");
		// text and qQory are added exactly as given, with no trimming or length check.
		r.add("msg", text);
		r.add("user", qQory);
		r.add("sign", Md5.Md5(rs + "YOUR_SIGN_KEY"));
		return r;
	}

}
