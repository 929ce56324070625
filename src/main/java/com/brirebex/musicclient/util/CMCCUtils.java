/*
 * Wraps a set of HTTP GET endpoints for ringback tones and turns their XML replies into response
 * objects. Each public request method builds a query string from the subscriber IMSI, the app id
 * and the signing key, all read through GetAppInfoInterface. It then adds its own parameter,
 * fetches a stream with Caller.doGetStream and hands that stream to one private pull-parser
 * method. A network error leaves the stream null, and every parser then returns null, so callers
 * see null for a failed request and a possibly partial object for a malformed reply. No state is
 * kept between calls, and GetCrbtBox is the only method that chains two requests.
 */
package com.brirebex.musicclient.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cmsc.cmmusic.init.GetAppInfoInterface;
import com.brirebex.musicclient.api.WSError;
import com.brirebex.musicclient.api.util.Caller;
import com.brirebex.musicclient.cmcc.api.CrbtListRsp;
import com.brirebex.musicclient.cmcc.api.CrbtOpenCheckRsp;
import com.brirebex.musicclient.cmcc.api.CrbtPrelistenRsp;
import com.brirebex.musicclient.cmcc.api.MusicInfo;
import com.brirebex.musicclient.cmcc.api.MusicListRsp;
import com.brirebex.musicclient.cmcc.api.Result;
import com.brirebex.musicclient.cmcc.api.ToneInfo;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CMCCUtils {

	/**
	 * Gives null when the search request failed and its stream stayed null. Otherwise it gives the
	 * list parsed by getMusics, which is only set on the response once at least one MusicInfo
	 * element has closed.
	 */
	public static List<MusicInfo> GetCringMusicList(Context context, String key) {
		MusicListRsp musicsRsp = GetMusicByKey(context, key);
		List<MusicInfo> musics = musicsRsp == null ? null : musicsRsp.getMusics();
		return musics;
	}

	/**
	 * Builds a fresh MusicInfo that copies id, song and singer from the argument, then fills
	 * price, validity and mobile from the prelisten reply. Those three fields are set only when
	 * the reply parsed and its resCode is exactly "000000". On a failed request or any other code,
	 * the copy is returned with just the four copied fields, so the result is never null.
	 */
	public static MusicInfo GetCringPreListen(MusicInfo musicInfo, Context context) {
		MusicInfo returninfo = new MusicInfo();
		returninfo.setMusicId(musicInfo.getMusicId());
		returninfo.setSongName(musicInfo.getSongName());
		returninfo.setSingerId(musicInfo.getSingerId());
		returninfo.setSingerName(musicInfo.getSingerName());
		StringBuffer url = new StringBuffer("http://app.ringback.example/app/cmcc/crbt/prelisten?");
		// isDoubleTelephone returns false on every path, so this branch and the identical ones in
		// the methods below always use getIMSI.
		if (isDoubleTelephone(context)) {
			String imsi2 = getIMSI2(getIMSI(context), context);
			url.append("imsi=").append(imsi2);
		} else {
			url.append("imsi=").append(getIMSI(context));
		}
		url.append("&appid=").append(getAppid(context));
		url.append("&pubkey=").append(getPubKey(context));
		url.append("&musicId=").append(musicInfo.getMusicId());
		InputStream inputStream = null;
		try {
			// A WSError is swallowed here and leaves inputStream null, which makes the parser
			// return null.
			inputStream = Caller.doGetStream(url.toString());
		} catch (WSError e) {
		}
		// getCrbtPrelisten closes the stream itself, so nothing here needs to.
		CrbtPrelistenRsp crbtinfo = getCrbtPrelisten(inputStream);
		if (crbtinfo != null) {
			if ("000000".equals(crbtinfo.getResCode())) {
				returninfo.setPrice(crbtinfo.getPrice());
				returninfo.setCrbtValidity(crbtinfo.getInvalidDate());
				returninfo.setMobile(crbtinfo.getMobile());
			}
		}
		return returninfo;
	}

	/**
	 * Requests an order for one tone by its music id and returns the parsed resCode and resMsg. A
	 * null result means the request failed before any reply arrived.
	 */
	public static Result OrderCring(Context context, String musicId) {
		StringBuffer url = new StringBuffer("http://app.ringback.example/app/cmcc/crbt/order?");
		if (isDoubleTelephone(context)) {
			String imsi2 = getIMSI2(getIMSI(context), context);
			url.append("imsi=").append(imsi2);
		} else {
			url.append("imsi=").append(getIMSI(context));
		}
		url.append("&appid=").append(getAppid(context));
		url.append("&pubkey=").append(getPubKey(context));
		url.append("&musicId=").append(musicId);
		InputStream inputStream = null;
		try {
			inputStream = Caller.doGetStream(url.toString());
		} catch (WSError e) {
		}
		Result result = getResult(inputStream);
		return result;
	}

	/**
	 * Has the same request shape as OrderCring but sends no musicId parameter. The result is null
	 * on a network failure; otherwise it is a Result holding only the tags that were read.
	 */
	public static Result OpenCring(Context context) {
		StringBuffer url = new StringBuffer("http://app.ringback.example/app/cmcc/crbt/open?");
		if (isDoubleTelephone(context)) {
			String imsi2 = getIMSI2(getIMSI(context), context);
			url.append("imsi=").append(imsi2);
		} else {
			url.append("imsi=").append(getIMSI(context));
		}
		url.append("&appid=").append(getAppid(context));
		url.append("&pubkey=").append(getPubKey(context));
		InputStream inputStream = null;
		try {
			inputStream = Caller.doGetStream(url.toString());
		} catch (WSError e) {
		}
		Result result = getResult(inputStream);
		return result;
	}

	/**
	 * These are five distinct codes, 0 to 4. openCheck below returns the raw CrbtOpenCheckRsp
	 * rather than one of these values.
	 */
	public final static int GOTOBUYING = 0;
	public final static int NOTOPEN = 1;
	public final static int NOMATCH = 2;
	public final static int OPENOK = 3;
	public final static int OTHERERROR = 4;

	/**
	 * Returns null on a network failure. Otherwise it returns the parsed resCode, resMsg, price,
	 * description and mobile, and any of these stays unset if its tag was absent.
	 */
	public static CrbtOpenCheckRsp openCheck(Context context) {
		StringBuffer url = new StringBuffer("http://app.ringback.example/app/cmcc/crbt/open_check?");
		if (isDoubleTelephone(context)) {
			String imsi2 = getIMSI2(getIMSI(context), context);
			url.append("imsi=").append(imsi2);
		} else {
			url.append("imsi=").append(getIMSI(context));
		}
		url.append("&appid=").append(getAppid(context));
		url.append("&pubkey=").append(getPubKey(context));
		InputStream inputStream = null;
		try {
			inputStream = Caller.doGetStream(url.toString());
		} catch (WSError e) {
		}
		CrbtOpenCheckRsp check = getCrbtOpenCheckResult(inputStream);
		return check;
	}

	/**
	 * Private search helper behind GetCringMusicList; key is appended to the query as given.
	 */
	private static MusicListRsp GetMusicByKey(Context context, String key) {
		StringBuffer url = new StringBuffer("http://app.ringback.example/app/cmcc/search/listbykey?");
		if (isDoubleTelephone(context)) {
			String imsi2 = getIMSI2(getIMSI(context), context);
			url.append("imsi=").append(imsi2);
		} else {
			url.append("imsi=").append(getIMSI(context));
		}
		url.append("&appid=").append(getAppid(context));
		url.append("&pubkey=").append(getPubKey(context));
		url.append("&key=").append(key);
		InputStream inputStream = null;
		try {
			inputStream = Caller.doGetStream(url.toString());
		} catch (WSError e) {
		}
		MusicListRsp musicslist = getMusics(inputStream);
		return musicslist;
	}

	/**
	 * Makes two requests in order: first GetDefaultCrbt to learn the name of the current default
	 * tone, then the box query for all tones. Each returned tone's default flag is set by
	 * comparing names, so two tones sharing the default's name would both be marked. Returns null
	 * when the box request fails or its resCode is not "000000".
	 */
	public static List<ToneInfo> GetCrbtBox(Context context) {
		CrbtListRsp defaultrsp = GetDefaultCrbt(context);
		ToneInfo default_tone = null;
		String default_name = null;
		// Only the first tone of a successful default reply counts. An empty list, another resCode
		// or a failed request leaves default_name null.
		if (defaultrsp != null) {
			if ("000000".equals(defaultrsp.getResCode())) {
				List<ToneInfo> default_list = defaultrsp.getToneInfos();
				if (default_list != null) {
					if (default_list.size() >= 1) {
						default_tone = default_list.get(0);
					}
				}
			}
		}
		if (default_tone != null) {
			default_name = default_tone.getToneName();
		}
		StringBuffer url = new StringBuffer("http://app.ringback.example/app/cmcc/crbt/box_query?");
		if (isDoubleTelephone(context)) {
			String imsi2 = getIMSI2(getIMSI(context), context);
			url.append("imsi=").append(imsi2);
		} else {
			url.append("imsi=").append(getIMSI(context));
		}
		url.append("&appid=").append(getAppid(context));
		url.append("&pubkey=").append(getPubKey(context));
		InputStream inputStream = null;
		try {
			inputStream = Caller.doGetStream(url.toString());
		} catch (WSError e) {
		}
		CrbtListRsp rsp = getCrbtBox(inputStream);
		if (rsp != null) {
			if ("000000".equals(rsp.getResCode())) {
				List<ToneInfo> tones = rsp.getToneInfos();
				for (ToneInfo tone : tones) {
					// With no default name, the list is returned on the first iteration untouched,
					// so no flag is written. For example, a failed msisdn query yields the tones
					// with their default flags left as constructed by the parser.
					if (TextUtils.isEmpty(default_name)) {
						return tones;
					}
					// Names are compared case-sensitively, so "Song" and "song" do not match and
					// the tone is marked not default.
					if (default_name.equals(tone.getToneName())) {
						tone.setDefault(true);
					} else {
						tone.setDefault(false);
					}
				}
				return tones;
			} else {
				return null;
			}
		}
		return null;
	}

	/**
	 * The reply is parsed with getCrbtBox, so it is read as a list of ToneInfo elements.
	 * GetCrbtBox takes the first entry as the current default.
	 */
	public static CrbtListRsp GetDefaultCrbt(Context context) {
		StringBuffer url = new StringBuffer("http://app.ringback.example/app/cmcc/crbt/msisdn_query?");
		if (isDoubleTelephone(context)) {
			String imsi2 = getIMSI2(getIMSI(context), context);
			url.append("imsi=").append(imsi2);
		} else {
			url.append("imsi=").append(getIMSI(context));
		}
		url.append("&appid=").append(getAppid(context));
		url.append("&pubkey=").append(getPubKey(context));
		InputStream inputStream = null;
		try {
			inputStream = Caller.doGetStream(url.toString());
		} catch (WSError e) {
		}
		CrbtListRsp default_tone = getCrbtBox(inputStream);
		return default_tone;
	}

	/**
	 * Sends the tone id as the crbtId parameter and returns the parsed result, or null when the
	 * request failed.
	 */
	public static Result SetDefaultCring(Context context, String toneID) {
		StringBuffer url = new StringBuffer("http://app.ringback.example/app/cmcc/crbt/box_default?");
		if (isDoubleTelephone(context)) {
			String imsi2 = getIMSI2(getIMSI(context), context);
			url.append("imsi=").append(imsi2);
		} else {
			url.append("imsi=").append(getIMSI(context));
		}
		url.append("&appid=").append(getAppid(context));
		url.append("&pubkey=").append(getPubKey(context));
		url.append("&crbtId=").append(toneID);
		InputStream inputStream = null;
		try {
			inputStream = Caller.doGetStream(url.toString());
		} catch (WSError e) {
		}
		Result result = getResult(inputStream);
		return result;
	}

	/**
	 * 得到应用ID
	 * 
	 * @return 应用程序ID
	 * */
	public static String getAppid(Context context) {
		// The value is sent as the appid parameter on every request in this class.
		String appid = GetAppInfoInterface.getAppid(context);
		return appid;
	}

	/**
	 * 得到应用签名
	 * 
	 * @return 公钥
	 * */
	public static String getPubKey(Context context) {
		// The value is sent as the pubkey parameter on every request in this class.
		String sign = GetAppInfoInterface.getSign(context);
		return sign;
	}

	/**
	 * 得到国际用户识别码（IMSI）
	 * 
	 * @return IMSI
	 * */
	public static String getIMSI(Context context) {
		// Used as the imsi parameter on every request here, because isDoubleTelephone always
		// yields false.
		String imsi = GetAppInfoInterface.getIMSI(context);
		return imsi;
	}

	/**
	 * 得到国际用户识别码（IMSI）
	 * 
	 * @return IMSI
	 * */
	public static String getIMSI2(String imsi, Context context) {
		String imsiString = GetAppInfoInterface.getIMSI2(imsi, null);
		return imsiString;
	}

	/**
	 * 得到应用的包名
	 * 
	 * @return packagename
	 * */
	public static String getPackageName(Context context) {
		return "com.brirebex.musicclient";
	}

	/**
	 * 得到SDK版本号
	 * 
	 * @return 版本号
	 * */
	public static String getSDKVersion() {
		String version = GetAppInfoInterface.getSDKVersion();
		return version;
	}

	/**
	 * 得到网络环境
	 * 
	 * @return 网络环境
	 * */
	public static String getNetWork(Context context) {
		String netWork = GetAppInfoInterface.getNetMode(context);
		return netWork;
	}

	/**
	 * Treats priceStr as hundredths of a yuan, so "250" becomes 250 / 100 = 2.5 and is shown as
	 * "2.5 元". Only the exact string "0" gives 免费; "00" goes through the division and gives "0.0
	 * 元". A null or non-numeric string makes Float.valueOf throw, and that exception propagates to
	 * the caller.
	 */
	public static String getPriceString(String priceStr) {
		String prices = "";
		if ("0".equals(priceStr)) {
			prices = "免费";
		} else {
			// Float.toString keeps at least one decimal digit, so "100" shows as "1.0 元" rather
			// than "1 元".
			Float price = Float.valueOf(priceStr) / 100;
			prices = price.toString() + " 元";

		}
		return prices;
	}

	/**
	 * 判断是否为双卡（目前始终返回false）
	 * */
	public static boolean isDoubleTelephone(Context context) {
		// The reflection calls only probe whether getSimStateGemini exists and runs. Their results
		// are discarded and the flag is never set to true, so the method returns false whether the
		// probe succeeds or throws.
		boolean isDoubleTelephone = false;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			Method m = TelephonyManager.class.getMethod("getSimStateGemini", new Class[] { int.class });
			// The slot indexes are boxed because Method.invoke takes Object arguments.
			m.invoke(tm, new Integer(0));
			m.invoke(tm, new Integer(1));
		} catch (SecurityException e) {
			isDoubleTelephone = false;
		} catch (NoSuchMethodException e) {
			isDoubleTelephone = false;
		} catch (java.lang.IllegalArgumentException e) {
			isDoubleTelephone = false;
		} catch (java.lang.IllegalAccessException e) {
			isDoubleTelephone = false;
		} catch (InvocationTargetException e) {
			isDoubleTelephone = false;
		} catch (Exception e) {
			isDoubleTelephone = false;
		}
		return isDoubleTelephone;
	}

	/**
	 * Returns true only when the SIM reports SIM_STATE_READY and its operator code equals one of
	 * the three listed strings. Any other state, another operator, a null operator or an exception
	 * from the telephony service gives false.
	 */
	public static boolean isCanUseSim(Context context) {
		try {
			TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			int simState = mTelephonyManager.getSimState();
			if (TelephonyManager.SIM_STATE_READY == simState) {
				String simOperator = mTelephonyManager.getSimOperator();
				if (simOperator != null) {
					// Matching uses exact string equality, so an operator code with extra
					// characters does not match.
					if (simOperator.equals("46000") || simOperator.equals("46002") || simOperator.equals("46007")) {
						return true;
					}
				} else {
					return false;
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return false;

	}

	/**
	 * 处理xml流信息
	 * 
	 * @return Result
	 * @param inputStream
	 *            获取的返回结果流
	 * */
	private static Result getResult(InputStream inputStream) {
		// The Result is allocated before the null check, but a null stream still yields null,
		// which is how the request methods report a failed download.
		Result result = new Result();
		if (inputStream == null) {
			return null;
		}
		try {
			XmlPullParser m_XmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
			m_XmlPullParser.setInput(inputStream, "UTF-8");
			int m_EventType = m_XmlPullParser.getEventType();
			// The loop walks events until END_DOCUMENT. Tags are matched case-insensitively and
			// nesting is ignored, so a resCode tag anywhere in the document sets the field, and a
			// later one overwrites an earlier one.
			while (XmlPullParser.END_DOCUMENT != m_EventType) {
				// getName is null for non-tag events such as START_DOCUMENT and TEXT, but it is
				// only dereferenced inside the START_TAG case.
				String tagName = m_XmlPullParser.getName();
				switch (m_EventType) {
				case XmlPullParser.START_TAG:
					// nextText reads the element's text and leaves the parser on its END_TAG, so
					// the next() call below moves past that element.
					if (tagName.equalsIgnoreCase("resCode"))
						result.setResCode(m_XmlPullParser.nextText());
					else if (tagName.equalsIgnoreCase("resMsg"))
						result.setResMsg(m_XmlPullParser.nextText());
					break;
				}
				m_EventType = m_XmlPullParser.next();
			}
		} catch (XmlPullParserException e) {
			// A parse or read error returns whatever fields were set before it, not null.
			return result;
		} catch (IOException e) {
			return result;
		} finally {
			// The finally block runs on every path after the null check, including the early
			// returns in the catch blocks, so callers never close the stream.
			try {
				inputStream.close();
			} catch (Exception e) {
			}
		}

		return result;
	}

	/**
	 * 开户检测
	 * 
	 * @return CrbtOpenCheckRsp
	 * @param inputStream
	 *            获取的返回结果流
	 * */
	private static CrbtOpenCheckRsp getCrbtOpenCheckResult(InputStream inputStream) {
		// Uses the same event loop as getResult with three extra tags. It returns null only for a
		// null stream, and a partial object after a parse error.
		CrbtOpenCheckRsp crbtOpenCheckRsp = new CrbtOpenCheckRsp();
		if (inputStream == null) {
			return null;
		}
		try {
			XmlPullParser m_XmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
			m_XmlPullParser.setInput(inputStream, "UTF-8");
			int m_EventType = m_XmlPullParser.getEventType();
			while (XmlPullParser.END_DOCUMENT != m_EventType) {
				String tagName = m_XmlPullParser.getName();
				switch (m_EventType) {
				case XmlPullParser.START_TAG:
					if (tagName.equalsIgnoreCase("resCode"))
						crbtOpenCheckRsp.setResCode(m_XmlPullParser.nextText());
					else if (tagName.equalsIgnoreCase("resMsg"))
						crbtOpenCheckRsp.setResMsg(m_XmlPullParser.nextText());
					else if (tagName.equalsIgnoreCase("price"))
						crbtOpenCheckRsp.setPrice(m_XmlPullParser.nextText());
					else if (tagName.equalsIgnoreCase("description"))
						crbtOpenCheckRsp.setDescription(m_XmlPullParser.nextText());
					else if (tagName.equalsIgnoreCase("mobile"))
						crbtOpenCheckRsp.setMobile(m_XmlPullParser.nextText());
					break;
				}
				m_EventType = m_XmlPullParser.next();
			}
		} catch (XmlPullParserException e) {
			return crbtOpenCheckRsp;
		} catch (IOException e) {
			return crbtOpenCheckRsp;
		} finally {
			try {
				inputStream.close();
			} catch (Exception e2) {
			}
		}
		return crbtOpenCheckRsp;
	}

	/**
	 * 处理xml流信息
	 * 
	 * @return MusicListRsp
	 * @param inputStream
	 *            获取的返回结果流
	 * */
	private static MusicListRsp getMusics(InputStream inputStream) {
		// A parse error here returns the response built so far, including any MusicInfo entries
		// completed before the error.
		MusicListRsp musicListRsp;
		if (inputStream == null) {
			musicListRsp = null;
		} else {
			musicListRsp = new MusicListRsp();

			XmlPullParser m_XmlPullParser;
			try {
				m_XmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
				m_XmlPullParser.setInput(inputStream, "UTF-8");
				int m_EventType = m_XmlPullParser.getEventType();
				// musicInfo holds the element currently open and field tags update it, so they
				// must follow a MusicInfo start tag. A later MusicInfo start tag replaces it with
				// a new object.
				MusicInfo musicInfo = null;
				ArrayList<MusicInfo> musicinfos = null;

				while (XmlPullParser.END_DOCUMENT != m_EventType) {
					String tagName = m_XmlPullParser.getName();
					switch (m_EventType) {
					case XmlPullParser.START_TAG:
						if (tagName.equalsIgnoreCase("resCode"))
							musicListRsp.setResCode(m_XmlPullParser.nextText());
						else if (tagName.equalsIgnoreCase("resMsg"))
							musicListRsp.setResMsg(m_XmlPullParser.nextText());
						else if (tagName.equalsIgnoreCase("resCounter"))
							musicListRsp.setResCounter(m_XmlPullParser.nextText());
						else if (tagName.equalsIgnoreCase("MusicInfo")) {
							musicInfo = new MusicInfo();
						} else if (tagName.equalsIgnoreCase("musicId")) {
							musicInfo.setMusicId(m_XmlPullParser.nextText());
						} else if (tagName.equalsIgnoreCase("count")) {
							musicInfo.setCount(m_XmlPullParser.nextText());
						} else if (tagName.equalsIgnoreCase("crbtValidity")) {
							musicInfo.setCrbtValidity(m_XmlPullParser.nextText());
						} else if (tagName.equalsIgnoreCase("price")) {
							musicInfo.setPrice(m_XmlPullParser.nextText());
						} else if (tagName.equalsIgnoreCase("songName")) {
							musicInfo.setSongName(m_XmlPullParser.nextText());
						} else if (tagName.equalsIgnoreCase("singerName")) {
							musicInfo.setSingerName(m_XmlPullParser.nextText());
						} else if (tagName.equalsIgnoreCase("singerId")) {
							musicInfo.setSingerId(m_XmlPullParser.nextText());
						}

						break;
					// Each closing MusicInfo tag appends the current object to the list. The list
					// is created and attached to the response on the first close, so a reply with
					// no MusicInfo elements never calls setMusics. For example, two MusicInfo
					// elements give a list of size two, in document order.
					case XmlPullParser.END_TAG:

						if (tagName.equalsIgnoreCase("MusicInfo")) {
							if (musicinfos == null) {
								musicinfos = new ArrayList<MusicInfo>();
								musicListRsp.setMusics(musicinfos);
								musicinfos.add(musicInfo);
							} else {
								musicinfos.add(musicInfo);
							}
						}
						break;
					}
					m_EventType = m_XmlPullParser.next();
				}

			} catch (XmlPullParserException e) {
				return musicListRsp;
			} catch (IOException e) {
				return musicListRsp;
			} finally {
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}
		}
		return musicListRsp;
	}

	/**
	 * 获取彩铃试听返回信息
	 * 
	 * @return CrbtPrelistenRsp
	 * @param inputStream
	 *            获取的返回结果流
	 * */
	private static CrbtPrelistenRsp getCrbtPrelisten(InputStream inputStream) {
		// Exceptions are swallowed inside the try rather than returned from, so a malformed reply
		// falls through to return the partially filled object. Only a null stream gives null.
		CrbtPrelistenRsp crbtPrelistenRsp;
		if (inputStream == null) {
			crbtPrelistenRsp = null;
		} else {
			crbtPrelistenRsp = new CrbtPrelistenRsp();
			XmlPullParser m_XmlPullParser;
			try {
				m_XmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
				m_XmlPullParser.setInput(inputStream, "UTF-8");
				int m_EventType = m_XmlPullParser.getEventType();
				while (XmlPullParser.END_DOCUMENT != m_EventType) {
					String tagName = m_XmlPullParser.getName();
					switch (m_EventType) {
					case XmlPullParser.START_TAG:
						if (tagName.equalsIgnoreCase("resCode"))
							crbtPrelistenRsp.setResCode(m_XmlPullParser.nextText());
						else if (tagName.equalsIgnoreCase("resMsg"))
							crbtPrelistenRsp.setResMsg(m_XmlPullParser.nextText());
						else if (tagName.equalsIgnoreCase("streamUrl"))
							crbtPrelistenRsp.setStreamUrl(m_XmlPullParser.nextText());
						else if (tagName.equalsIgnoreCase("price"))
							crbtPrelistenRsp.setPrice(m_XmlPullParser.nextText());
						else if (tagName.equalsIgnoreCase("invalidDate"))
							crbtPrelistenRsp.setInvalidDate(m_XmlPullParser.nextText());
						else if (tagName.equalsIgnoreCase("mobile"))
							crbtPrelistenRsp.setMobile(m_XmlPullParser.nextText());
						break;
					}
					m_EventType = m_XmlPullParser.next();
				}
			} catch (XmlPullParserException e) {
			} catch (IOException e) {
			} finally {
				try {
					if (inputStream != null)
						inputStream.close();
				} catch (IOException e) {
				}
			}
		}
		return crbtPrelistenRsp;
	}

	/**
	 * 获取彩铃库信息
	 * 
	 * @return CrbtListRsp
	 * @param inputStream
	 *            获取的返回结果流
	 * */
	private static CrbtListRsp getCrbtBox(InputStream inputStream) {
		// Shared by GetCrbtBox and GetDefaultCrbt, this follows the pattern of getMusics with
		// ToneInfo elements. A null stream gives null, and a parse error returns the tones
		// completed so far.
		CrbtListRsp crbtListRsp;
		if (inputStream == null) {
			crbtListRsp = null;
		} else {
			crbtListRsp = new CrbtListRsp();

			XmlPullParser m_XmlPullParser;
			try {
				m_XmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
				m_XmlPullParser.setInput(inputStream, "UTF-8");
				int m_EventType = m_XmlPullParser.getEventType();
				List<ToneInfo> toneInfos = null;
				// toneInfo is the element currently open, and tags such as toneID or price are
				// written into it, so they must appear after a ToneInfo start tag.
				ToneInfo toneInfo = null;

				while (XmlPullParser.END_DOCUMENT != m_EventType) {
					String tagName = m_XmlPullParser.getName();
					switch (m_EventType) {
					case XmlPullParser.START_TAG:
						if (tagName.equalsIgnoreCase("resCode"))
							crbtListRsp.setResCode(m_XmlPullParser.nextText());
						else if (tagName.equalsIgnoreCase("resMsg"))
							crbtListRsp.setResMsg(m_XmlPullParser.nextText());
						else if (tagName.equalsIgnoreCase("ToneInfo")) {
							toneInfo = new ToneInfo();
						} else if (tagName.equalsIgnoreCase("toneID")) {
							toneInfo.setToneID(m_XmlPullParser.nextText());
						} else if (tagName.equalsIgnoreCase("toneName")) {
							toneInfo.setToneName(m_XmlPullParser.nextText());
						} else if (tagName.equalsIgnoreCase("toneNameLetter")) {
							toneInfo.setToneNameLetter(m_XmlPullParser.nextText());
						} else if (tagName.equalsIgnoreCase("singerName")) {
							toneInfo.setSingerName(m_XmlPullParser.nextText());
						} else if (tagName.equalsIgnoreCase("singerNameLetter")) {
							toneInfo.setSingerNameLetter(m_XmlPullParser.nextText());
						} else if (tagName.equalsIgnoreCase("price")) {
							toneInfo.setPrice(m_XmlPullParser.nextText());
						} else if (tagName.equalsIgnoreCase("toneValidDay")) {
							toneInfo.setToneValidDay(m_XmlPullParser.nextText());
						} else if (tagName.equalsIgnoreCase("info")) {
							toneInfo.setInfo(m_XmlPullParser.nextText());
						} else if (tagName.equalsIgnoreCase("tonePreListenAddress")) {
							toneInfo.setTonePreListenAddress(m_XmlPullParser.nextText());
						} else if (tagName.equalsIgnoreCase("toneType")) {
							toneInfo.setToneType(m_XmlPullParser.nextText());
						}

						break;
					case XmlPullParser.END_TAG:

						// Each closing ToneInfo tag appends the current tone to the list, and the
						// list is attached on the first close. With zero ToneInfo elements,
						// setToneInfos is never called and getToneInfos returns whatever
						// CrbtListRsp holds when constructed.
						if (tagName.equalsIgnoreCase("ToneInfo")) {
							if (toneInfos == null) {
								toneInfos = new ArrayList<ToneInfo>();
								crbtListRsp.setToneInfos(toneInfos);
								toneInfos.add(toneInfo);
							} else {
								toneInfos.add(toneInfo);
							}
						}
						break;
					}
					m_EventType = m_XmlPullParser.next();
				}

			} catch (XmlPullParserException e) {
				return crbtListRsp;
			} catch (IOException e) {
				return crbtListRsp;
			} finally {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}

		return crbtListRsp;
	}

}
