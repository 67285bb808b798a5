/*
 * Resolves a phone number to a RecognitionTelephone by checking, in turn, the local recognition
 * database, the offline d0 data files, the icache data files, and then either a network request or
 * a location lookup built from mobiloc.dat and the city list. Online results from the single and
 * batch requests are written back through recognizeDaoBiz and telephoneDaoBiz. Later calls are
 * then answered from the database until Utils.isExceedUpdateTime reports the stored date stale.
 * Background refreshes run on the short thread pool and report through the caller's callback,
 * while the smart query returns its local answer at once.
 */
package com.velroto.superyellowpage.recognition.biz;

import android.content.Context;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.pelnerix.android.common.http.NetUtils;
import com.pelnerix.android.common.http.RequestVo;
import com.pelnerix.android.common.pool.ThreadManager;
import com.pelnerix.android.common.utils.Logger;
import com.pelnerix.android.common.utils.SharedPreferencesUtility;
import com.velroto.superyellowpage.PkgDecoderApi;
import com.velroto.superyellowpage.app.ApplicationMap;
import com.velroto.superyellowpage.biz.LogicBizFactory;
import com.velroto.superyellowpage.business.MobilocDatDecoder;
import com.velroto.superyellowpage.db.biz.DAOBizFactory;
import com.velroto.superyellowpage.db.biz.RecognizeDaoBiz;
import com.velroto.superyellowpage.db.biz.TelephoneDaoBiz;
import com.velroto.superyellowpage.impl.VelrotoApiFactory;
import com.velroto.superyellowpage.modelbean.CallLogItem;
import com.velroto.superyellowpage.modelbean.City;
import com.velroto.superyellowpage.modelbean.MobileLocation;
import com.velroto.superyellowpage.modelbean.RecognitionTelephone;
import com.velroto.superyellowpage.modelbean.TelephoneNum;
import com.velroto.superyellowpage.parser.RecognitionEntityParser;
import com.velroto.superyellowpage.parser.RecognitionListEntityParser;
import com.velroto.superyellowpage.recognition.RecognitionTagApi;
import com.velroto.superyellowpage.utils.CipherUtil;
import com.velroto.superyellowpage.utils.Constant;
import com.velroto.superyellowpage.utils.FileUtil;
import com.velroto.superyellowpage.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

/***
 * 
 * RecognitionBiz的具体功能实现类
 * 
 * 查询顺序：
 * 1.从数据库查询
 * 2.从离线数据查询
 * 3.从智能缓存查询
 * 4.从在线查询，并将在线查询结果保存到数据库
 *
 */
public class RecognitionBizimpl implements RecognitionBiz {

	private static final String TAG = "RecognitionBizimpl";

	//离线数据库操作类
	private RecognizeDaoBiz recognizeDaoBiz;
	/**
	 * Holds the extra numbers of a recognised entry, keyed by the main number; read in the
	 * database branch of queryNumberInfoSmart and written after online results.
	 */
	private TelephoneDaoBiz telephoneDaoBiz;

	/**
	 * Decoder for the packaged offline data files; one overload reads the default d0 files, the
	 * other takes an explicit directory and file pair.
	 */
	private PkgDecoderApi pkgDecoderApi;

	/**
	 * Source of the stored locationCityId used for fixed numbers without an area code.
	 */
	private SharedPreferencesUtility sp;

	/**
	 * Created on the first batch request, unlike recParser, which the constructor builds.
	 */
	private RecognitionListEntityParser recListParser;
	private Context context;
	private RecognitionEntityParser recParser;

	/**
	 * 构造方法
	 * @param context
	 */ 
	public RecognitionBizimpl(Context context) {
		super();
		this.context = context;
		this.recParser = new RecognitionEntityParser();
		this.recognizeDaoBiz = DAOBizFactory.createRecognizeDaoBiz(context);
		this.telephoneDaoBiz = DAOBizFactory.createTelephoneDaoBiz(context);
		this.pkgDecoderApi = VelrotoApiFactory.createFileDecoderApi(context);

		sp= LogicBizFactory.createSharedPreferencesUtility(context);

	}

	/** 
	 * 智能查询：
	 * 
	 * 先从本地查询（本地数据库、本地离线数据、智能缓存）。如果本地没有，
	 * 网络可查询情况下查询网络，否则查询归属地。
	 * <B>方法名称：</B>queryNumberInfoSmart<BR> 
	 * @param calllogItem 表示电话类型
	 * @param banAllRecognition 若为true则本地没有结果时只返回归属地查询结果
	 * @param restrictUpdateInfoType 在线更新的网络限制，如：WIFILIMIT\MOBILELIMIT\ALLLIMIT
	 * @param callback 回调函数 在线更新后回调
	 * @return 查询到的结果
	 */
	@Override
	public RecognitionTelephone queryNumberInfoSmart(final CallLogItem calllogItem,
			final boolean banAllRecognition, RecognitionTagApi.NetworkLimitation restrictUpdateInfoType,
			RecognitionTagApi.RecognitionCallback callback) {
		// A null item, a null number or an empty number returns null before any lookup, and no
		// callback is invoked.
		RecognitionTelephone rt = null; 
		if (calllogItem == null || calllogItem.getNumber() == null || calllogItem.getNumber().equals("")) {
			return rt;
		}
		// The trimmed number is written back into the caller's item, so the later lookups, the
		// online request and the callback result all use the same normalized form.
		String number = Utils.trimTelNum(calllogItem.getNumber());
		calllogItem.setNumber(number);

		Logger.d(TAG, "start query");

		long begin = System.currentTimeMillis();
		rt = recognizeDaoBiz.getRecognitionEntity(calllogItem.getNumber()); 
		
		if(rt!=null){ 
			Log.d(TAG, "from dao rt : " + rt.getDateTime());
		}

		if (rt == null) {
		    //从离线数据
			String dataDecodePath = Constant.BASE_PATH + Constant.APP_SUB_DIRNAME;
			String idataIndex="d0_it.dat"; 
			String idataName="d0.dat"; 
			// Both the index file and the data file must exist; if either is missing the decoder
			// is not called and the search falls through to the cache.
			boolean canUse = new File(dataDecodePath + idataIndex).exists() &&(new File(dataDecodePath + idataName).exists()); 
			if(canUse){
				rt = this.pkgDecoderApi.decodeDataByTelnum(0, calllogItem.getNumber());
			} 
			
			if (rt != null) {
				Logger.d(TAG, "从 离线数据 查询到结果！");
				// An offline hit is returned at once but still starts a background online refresh;
				// unlike the database branch, no staleness check is made first.
				updateInfoOnline(calllogItem, restrictUpdateInfoType, callback);
				
				long end = System.currentTimeMillis();
				Logger.d(TAG, "从 离线数据 查询到结果！" + rt.toString()+ (end-begin));
			} else {
				//从智能缓存查
				dataDecodePath = dataDecodePath + "icache/";
				idataIndex="d_bkwd_it.dat";
				idataName="d_bkwd.dat";

				canUse=new File(dataDecodePath + idataIndex).exists() && (new File( dataDecodePath + idataName).exists());
				if(canUse){
					rt = this.pkgDecoderApi.decodeDataByTelnum(0 , dataDecodePath , idataIndex,idataName,calllogItem.getNumber());
				} 
				// 判断是否查询到
				if (rt != null) {
					
					long end = System.currentTimeMillis();
					Logger.d(TAG, "从 智能缓存 查询到结果！");
					updateInfoOnline(calllogItem, restrictUpdateInfoType, callback);
					Logger.d(TAG, "从 智能缓存 查询到结果！" + rt.toString()+ (end-begin));
				} else {
					//	在智能缓存中没有找到
					if (banAllRecognition) { 
						//查询归属地
						rt = getMobileLoc(calllogItem.getNumber()); 
						updateInfoOnline(calllogItem, restrictUpdateInfoType, callback);
					} else {					
						//判断是否允许联网
						boolean allowToNetQuery = restrictUpdateInfoType != RecognitionTagApi.NetworkLimitation.ALLLIMIT
								&& NetUtils.hasNetwork(context);
						// Only ALLLIMIT or a missing network blocks this synchronous request;
						// WIFILIMIT and MOBILELIMIT both allow it over any connection. The
						// callback is not invoked on this path because the result is returned
						// directly.
						if (allowToNetQuery) {
							Logger.e(TAG, "从 在线 获取到结果！");
							long end = System.currentTimeMillis();
							Logger.e(TAG, "从 在线 获取到结果！"+ (end-begin));  

							// 执行在线获取
							rt = queryNumberInfoOnline(calllogItem);

						} else {
							// 尝试归属地查询
							if(rt == null) {								
								// Offline with nothing cached, the location lookup is the last
								// resort; it returns null for numbers it cannot place.
								rt = getMobileLoc(calllogItem.getNumber());
							}
						}
					}
				}  
				
				
			}

		} else {
			
			// Database hit: the other numbers stored for this number are attached before the entry
			// is returned.
			List<TelephoneNum> lstTel=telephoneDaoBiz.getAll(calllogItem.getNumber());
			if(lstTel!=null)
				rt.setOtherTels(lstTel.toArray(new TelephoneNum[lstTel.size()]));
				
			
			Logger.d(TAG, "从 数据库 查询到结果！" + rt.toString());
			
			long end = System.currentTimeMillis(); 
			Logger.d(TAG, "从 数据库 查询到结果！" + (end-begin));  
			// A stale entry is still returned to the caller now; the refreshed data reaches only
			// the callback and the database.
			if(Utils.isExceedUpdateTime(rt.getDateTime())){
				updateInfoOnline(calllogItem, restrictUpdateInfoType, callback);
			} 
		}
		return rt;
	}

	/**
	 * getLocationNameByNumber returns a display name. That name, with the operator suffix for
	 * mobiles, becomes the location. The result is null when nothing matches.
	 */
	private RecognitionTelephone getMobileLoc(String telephone){
		String location = null;
		RecognitionTelephone result = null;
		location = getLocationNameByNumber(Utils.trimTelNum(telephone));
		if(null != location){
			result = new RecognitionTelephone();
			result.setLocation(location); 
			TelephoneNum tn=new TelephoneNum();
			// The number kept on the result is the one passed in, not the re-trimmed copy used for
			// the lookup.
			tn.setTelNum(telephone);
			result.setTel(tn);
			Logger.d(TAG, "从 归属地 查询到结果！");
		}

		return result;
	}

	/**
	 * 按网络限制在线更新电话号码信息 <p>Title: updateInfoOnline</p>
	 */
	private void updateInfoOnline(final CallLogItem callItem, RecognitionTagApi.NetworkLimitation restrictUpdateInfoType,
			final RecognitionTagApi.RecognitionCallback callback) {
		// WIFILIMIT refreshes only over Wi-Fi, MOBILELIMIT over any network, and ALLLIMIT never;
		// in these three cases a skipped refresh calls recognitionFailed, so the callback hears
		// one outcome either way.
		switch (restrictUpdateInfoType) {
		case WIFILIMIT:
			if (NetUtils.isWifiDataEnable(context))
			{	
				updateInfoExector(callItem,callback);
			}else if (callback != null) {
				callback.recognitionFailed();
			}
			break;
		case MOBILELIMIT:			
			if(NetUtils.hasNetwork(context))
			{
				updateInfoExector(callItem,callback); 
			}else if (callback != null) {
				callback.recognitionFailed();
			}
			break; 
		case ALLLIMIT:
			if (callback != null) {
				callback.recognitionFailed();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 传入的回调函数是 要在线更新时候 调用的
	 * <p>Title: updateInfoExector</p>
	 */
	private void updateInfoExector(final CallLogItem callItem,
			final RecognitionTagApi.RecognitionCallback callback) {
		// The online query runs on the shared short pool, so the callback fires on a pool thread,
		// not the caller's; a null result, including one left by a caught network error, reports
		// recognitionFailed.
		ThreadManager.getInstance().getShortPool()
		.execute(new Runnable() {
			@Override
			public void run() { 
				RecognitionTelephone returnrt = queryNumberInfoOnline(callItem);
				if (callback != null
						&& returnrt != null) {
					callback.recognitionSuccess(returnrt);
				} else  if (callback != null) {
					callback.recognitionFailed();
				}

			}
		});
	}



	/*
	 * 根据号码取归属城市名称
	 */
	private String getLocationNameByNumber(String telephone) {

		String cityName = null;

		// The city list is loaded lazily from the city JSON on first use; the area-code and
		// city-id searches below depend on it.
		if (ApplicationMap.getInstance().cityList == null
				|| ApplicationMap.getInstance().cityList.size() < 1) {
			ApplicationMap.getInstance().setCityJsonStr(FileUtil.readCityJsonStr());
		}

		if (Utils.isMobiPhoneNum(telephone)) {
			//手机号码，从mobiloc.dat查取归属城市
			Logger.i("==>", "telephone call:" + telephone);
			String mobilocPath = Constant.BASE_PATH+ Constant.APP_SUB_DIRNAME+"mobiloc.dat";
			Logger.i("==>", "mobiloc.dat path = " + mobilocPath);
			File file = new File(mobilocPath);
			if (file.exists()) {
				MobileLocation ml = null;

				MobilocDatDecoder mobilocDatDecoder = new MobilocDatDecoder(Constant.BASE_PATH+ Constant.APP_SUB_DIRNAME,
						"mobiloc.dat");
				ml = mobilocDatDecoder.searchTelLocationByNumber(telephone);

				if (ml != null) {
					Logger.i("==>", "query local db cid = " + ml.getCityId());
					// The operator suffix from Utils.getMobileOperatorType is appended to the city
					// name to form the mobile location string.
					cityName = getCityNameById(context, ml.getCityId())
							+ Utils.getMobileOperatorType(ml.getMobileOperatorType());
				}
			}

		} else if (Utils.isFixedPhoneNumber(telephone)) {
			
			Logger.i("==>", "fix tel without areacode");
			//不带区号的固话，按本地城市
			int mobilecityId = sp.getInt("locationCityId", 0);

			// Fixed numbers without an area code take the user's saved city; the default 0 never
			// matches a city, so an unset preference yields null.
			cityName = getCityNameById(context, mobilecityId);
			
		} else if (telephone.startsWith("0") && telephone.length() >= 4) {
			Logger.i("==>", "fix number with areacode");
			//区号
			String areaCode = telephone.substring(1, 3);

			// Two-digit area codes are tried first, then three: for 01012345678 the code "10" is
			// tried, and for 07551234567 "75" is tried and, if no city has it, "755". The length
			// check guarantees both substrings exist.
			int cid = getCityIdByAreaCode(areaCode);

			if (cid == 0) {
				areaCode = telephone.substring(1, 4);
				cid = getCityIdByAreaCode(areaCode);
			}

			Logger.i("==>", "areacode = " + areaCode);
			//城市名称
			cityName = getCityNameById(context, cid);

		} else {
			// 如果是其他号码，不作显示
			Logger.i("==>", "hotline and service number");
		}

		return cityName;
	}

	/*
	 * 根据城市id取城市名称
	 * @param cityId
	 * @return
	 */
	private String getCityNameById(Context context , int cityId) {

		String cityName = null;
		// Linear scan of the city list; entries with id 0 are skipped, so looking up 0 returns
		// null, which is how a failed area-code search ends.
		for (City lo : ApplicationMap.getInstance().cityList) {
			if (lo != null && lo.getId() != 0 && lo.getId() == cityId) {
				cityName = lo.getName();
				break;
			}
		}

		return cityName;
	}

	/*
	 * 根据区号取城市id
	 * @param areaCode
	 * @return
	 */
	private int getCityIdByAreaCode(String areaCode) {

		int cid = 0;
		// Returns the first city whose area code equals the string exactly, or 0 when none does.
		for (City lo : ApplicationMap.getInstance().cityList) {
			if (lo != null && lo.getAreaCode()!=null) {
				if (lo.getAreaCode().equals(areaCode)) {
					cid = lo.getId();
					break;
				}
			}
		}

		return cid;
	}

	/**
	 * 在线查询
	 * <p>Title: queryNumberInfoOnline</p>
	 * @param calllogItem 表示电话对象
	 * @return RecognitionTelephone 
	 */
	@Override
	public RecognitionTelephone queryNumberInfoOnline(CallLogItem calllogItem) {
		RecognitionTelephone rtEntity = null;

		RequestVo rv = new RequestVo();
		rv.context = context;
		try{
			// Only the first 27 characters of API_SECRET feed the single-number signature; the
			// batch request uses characters 27 to 53.
			String apiSecretStr = Constant.API_SECRET.substring(0, 27);
			String uid = Constant.GLOBLE_DEVICE_ID;
			StringBuffer sigStr = new StringBuffer();
			String tel = calllogItem.getNumber(); 
			tel = Utils.trimTelNum(tel);

			if(tel==null) return null;

			// With s as the secret prefix, the insertions build s[0,6) + uid + s[6,13) + tel +
			// s[13,17) + uid + s[17,21) + API_KEY + s[21,27) + tel; each offset is shifted by the
			// lengths already inserted.
			sigStr.append(apiSecretStr).insert(6, uid);
			sigStr.insert(13 + uid.length(), tel).insert(17 + uid.length() + tel.length(), uid);
			sigStr.insert(21 + uid.length() * 2 + tel.length(), Constant.API_KEY)
			.insert(sigStr.toString().length(), tel);

			// Only a 32-character slice of the digest, starting at index 5, goes into the sig
			// parameter.
			String sig = CipherUtil.md5(sigStr.toString());
			// The number is URL-encoded after signing, so the signature covers the raw trimmed
			// number.
			tel = URLEncoder.encode(tel, "UTF-8"); 

			String requestUrl = Constant.API_HOST.concat(Constant.TEL_RESOLVE_API).concat("?tel=").concat(tel)
					.concat("&uid=").concat(uid).concat("&apikey=")
					.concat(Constant.API_KEY).concat("&sig=").concat(sig.substring(5, 37));

			TelephonyManager tm = (TelephonyManager)context. 
					getSystemService(Context.TELEPHONY_SERVICE);

			// The device's own line number is optional; when it is absent, neither localtel nor
			// calltype is sent.
			String localtel = tm.getLine1Number();

			if(null != localtel && localtel.length()>0){
				localtel = Uri.encode(localtel);
				StringBuilder calltypeUrl = new StringBuilder(requestUrl);
				calltypeUrl.append("&localtel=").append(localtel);
				requestUrl = calltypeUrl.toString();
				 
				// Call type 2 is sent as calltype 1 and every other type as 2; the batch request
				// uses the same mapping.
				if(calllogItem.getType()==2 ){
					StringBuilder incomeTypeUrl = new StringBuilder(requestUrl);
					incomeTypeUrl.append("&calltype=").append("1") ;
					requestUrl = incomeTypeUrl.toString();
				}else{
					StringBuilder outcomeTypeUrl = new StringBuilder(requestUrl);
					outcomeTypeUrl.append("&calltype=").append("2") ;
					requestUrl = outcomeTypeUrl.toString();
				} 
			}
			
			rv.requestUrl = requestUrl;

			if(recParser==null)
				recParser = new RecognitionEntityParser();

			String json = NetUtils.post(rv);
			// An empty response body gives a null result without parsing.
			if(!TextUtils.isEmpty(json)  )
			{
				rtEntity = recParser.parseJSON( json);
			}
			else
				rtEntity = null;

			// Overwriting the returned number with the caller's number makes the database rows key
			// on the same form the lookups use.
			if(rtEntity!=null && rtEntity.getTel()!=null && rtEntity.getTel().getTelNum()!=null){
				// 本地 与 服务端 保持一致
				rtEntity.getTel().setTelNum( calllogItem.getNumber());
			}
			
			//DB 之前 判断是否 有数据
			if(rtEntity!=null && (rtEntity.getId()!=null || rtEntity.getLocation()!=null || 
					(rtEntity.getFlag()!=null && rtEntity.getFlag().getType()!=null	)))
			{
				Logger.i( TAG , "insert telephone");
				// Only entities carrying an id, a location or a flag type are stored; an empty
				// result is returned but not cached, so the next call asks the server again.
				recognizeDaoBiz.insert(rtEntity);
				telephoneDaoBiz.generalInsert(rtEntity.getOtherTels(), rtEntity.getTel().getTelNum());

			}

		}catch( SocketTimeoutException  e )
		{
			// Caught network and parse failures are logged and swallowed, returning whatever
			// rtEntity held, which is null if the failure came before parsing.
			e.printStackTrace();
		}catch( ConnectTimeoutException  e )
		{
			e.printStackTrace();
		}catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			// API_SECRET is too short for the signature: no online result.
			e.printStackTrace();
		}

		return rtEntity;
		
	}

	
	
	
	
	
	/**
	 * 批量查询 
	 * <b>方法名称：</b>queryNumberInfoBatch<BR> 
	 * @param calllogList 要查询的号码对象列表
	 * @return 查询成功后返回的结果列表
	 */
	@Override
	public List<RecognitionTelephone> queryNumberInfoBatch(
			List<CallLogItem> calllogList) { 
		// At most 30 items are allowed per call; a null list or a longer one throws instead of
		// being truncated.
		if(calllogList==null || calllogList.size()>30)
			 throw new IllegalArgumentException("calllogList is null or calllogList size exceed 30");
		Log.d(TAG, "queryNumberInfoBatch") ;
		
		ArrayList<RecognitionTelephone> batchRt = new ArrayList<RecognitionTelephone> (calllogList.size());

		HashMap<String,ArrayList<Integer>> repeatReqMap = new HashMap<String,ArrayList<Integer>>();
		
		final ArrayList<CallLogItem> requestServerNumberList = new ArrayList<CallLogItem>();
		
 	    int size = calllogList.size();
	 
		for(int i=0;i<size;i++) { 
			// A null slot is reserved for every input so results stay aligned with input
			// positions; empty numbers keep their null.
			batchRt.add(null);
			CallLogItem  callLog = calllogList.get(i);
			if(TextUtils.isEmpty(callLog.getNumber())){
				Log.d(TAG, "request Number is null ! ");
				continue;
			}  
			 
			 //查询dao中是否有数据
			RecognitionTelephone rt = this.recognizeDaoBiz.getRecognitionEntity(callLog.getNumber());
			// 本地数据 更新 时间 判断
			if(rt!=null && !Utils.isExceedUpdateTime(rt.getDateTime())){
				// Fresh database entries are used directly; missing or stale ones go to the
				// server.
				batchRt.set(i, rt);
				Log.d(TAG, "query from db number : " + callLog.getNumber() + "---rt : "+batchRt.get(i).getLocation());

			}else{  
				Log.d(TAG, "save to request server map and list number : " + callLog.getNumber());
				// 去重
				saveRequestServerNumber(repeatReqMap, callLog, i, requestServerNumberList);
			}
		}
		Log.d(TAG, "requestServerNumberList size :  " + requestServerNumberList.size());
		// 从服务器中获取数据
		if(requestServerNumberList.size()>0){
			// One server round trip covers all remaining numbers; slots whose number the server
			// does not return stay null, even if a stale database entry existed.
			requestNumberInfoToServer(requestServerNumberList, batchRt, repeatReqMap);

		}
		
		return batchRt;
	}

	/**
	 *	请求服务器 ->查询 并将结果的对应顺序排序
	 * <p>Title: requestNumberInfoToServer</p>
	 * @param requestServerNumberList
	 * @param batchRt
	 * @param repeatReqMap
	 */
	private void requestNumberInfoToServer(
			final ArrayList<CallLogItem> requestServerNumberList,
			ArrayList<RecognitionTelephone> batchRt,
			HashMap<String, ArrayList<Integer>> repeatReqMap){
		// Results are matched back by number, not by position, through repeatReqMap; this relies
		// on queryNumberInfoFromServer having overwritten each returned number with the trimmed
		// request number.
		List<RecognitionTelephone> fromServerReponse = queryNumberInfoFromServer(requestServerNumberList);
		if(fromServerReponse==null)
		{
			Log.d(TAG, "fromServerReponse == null");
		}else{ 
			for(RecognitionTelephone reponseRt : fromServerReponse ){
				if(reponseRt!=null 
						&& reponseRt.getTel()!=null
						&&  !TextUtils.isEmpty(reponseRt.getTel().getTelNum() ))
				{
					Log.d(TAG, "requestServerNumberList result number : "+ reponseRt.getTel().getTelNum());
					if(repeatReqMap.containsKey(reponseRt.getTel().getTelNum())){
						ArrayList<Integer> reqList = 	repeatReqMap.get(reponseRt.getTel().getTelNum());
						for(int reqIndex : reqList){ 
							// The same entity object is placed in every slot that asked for this
							// number.
							batchRt.set(reqIndex, reponseRt);
						} 
					} 
				}
			}
			
		}
	}
	/**
	 * 保存信息到 重复 map中
	 * <p>Title: saveRequestServerNumber</p>
	 */
	private void saveRequestServerNumber(
			HashMap<String, ArrayList<Integer>> repeatReqMap,
			CallLogItem callLog, int currentIndex, ArrayList<CallLogItem> requestList) {

		// Duplicate numbers are requested only once. Their indices are collected under the
		// trimmed number, the form the stored results carry.
		String key = Utils.trimTelNum(callLog.getNumber());
		if(repeatReqMap.containsKey(key)){	
			ArrayList<Integer> valueList = repeatReqMap.get(key);
			valueList.add(currentIndex);
			Log.d(TAG, "saveRequestServerNumber == map has the number  : " + callLog.getNumber() );

		}else{	
			Log.d(TAG, "saveRequestServerNumber == save to map and list number  : " + callLog.getNumber() );
			ArrayList<Integer> valueList = new ArrayList<Integer>();
			valueList.add(currentIndex);
			repeatReqMap.put(key, valueList );
			// Only the first occurrence of a number is added to the server request list.
			requestList.add(callLog);
		}
	}
	
	/**
	 * Sends the given numbers in one batch request, aligns the returned numbers to the request
	 * order, stores the results, and returns the parsed list, or null when the body is empty or a
	 * caught network or parse error occurs.
	 */
	private List<RecognitionTelephone> queryNumberInfoFromServer(
			List<CallLogItem> calllogList) 
	{
		StringBuffer tels = new StringBuffer();	
		StringBuffer telsStr = new StringBuffer();
		StringBuffer callTypeStr = new StringBuffer();
		
		for (int i=0;calllogList!=null && i < calllogList.size() ;i++) {
			// 清洗电话号码			
			String tel = calllogList.get(i).getNumber();
			tel = Utils.trimTelNum(tel);
			
			int callType = calllogList.get(i).getType();
			// tels joins the trimmed numbers with no separator for the signature, while telsStr
			// and callTypeStr build quoted, comma-separated JSON arrays: numbers 123 and 456 give
			// 123456 and "123","456".
			tels.append(tel);		
			telsStr.append("\"").append(tel).append("\"");
			
			
			if(callType==2 ){
				callTypeStr.append("\"").append("1").append("\"") ;
			}else{
				callTypeStr.append("\"").append("2").append("\"") ;
			}
			
			
			if(i!=calllogList.size()-1){
				telsStr.append(",");
				callTypeStr.append(",");
			}
		}
			
		String uid = Constant.GLOBLE_DEVICE_ID;
		// The batch signature mirrors the single one using the second 26-character slice s: s[0,6)
		// + uid + s[6,13) + API_KEY + s[13,17) + uid + s[17,21) + joined tels + s[21,26) +
		// API_KEY.
		String apiSecretStr = Constant.API_SECRET.substring(27, 53);
		
		StringBuffer sigStr = new StringBuffer();
		sigStr.append(apiSecretStr).insert(6, uid);
		sigStr.insert(13+uid.length(), Constant.API_KEY).insert(17+uid.length()
						+Constant.API_KEY.length(), uid);
		sigStr.insert(21+uid.length()*2+Constant.API_KEY.length(), tels.toString()).insert(sigStr.length(), Constant.API_KEY);
		
		String sig = CipherUtil.md5(sigStr.toString()); 
		RequestVo rv = new RequestVo();
		rv.requestUrl = Constant.API_HOST.concat(Constant.TEL_BATCH_RESOLVE_API);
		Log.d(TAG, "reqVo.requestUrl : "+ rv.requestUrl);
		HashMap<String,String> requestDataMap = new HashMap<String,String>();
		
		TelephonyManager tm = (TelephonyManager)context. 
				getSystemService(Context.TELEPHONY_SERVICE); 
		StringBuffer data = new StringBuffer();
		String localtel= tm.getLine1Number();
		// The JSON body is built by hand and sent as the single form field i; calltype and
		// localtel are included only when the line number is known.
		if( null != localtel && localtel.length()>0){
			localtel = Uri.encode(localtel);
			data.append("{\"apikey\":\"").append(Constant.API_KEY).append("\",")
			.append("\"uid\":\"").append(uid).append("\",")
			.append("\"localtel\":\"").append(localtel).append("\",")
			.append("\"sig\":\"").append(sig.substring(7,39)).append("\",")
			.append("\"calltype\":[").append(callTypeStr.toString()).append("]").append(",")
			.append("\"tels\":[").append(telsStr.toString()).append("]}");
		}else {
			data.append("{\"apikey\":\"").append(Constant.API_KEY).append("\",")
				.append("\"uid\":\"").append(uid).append("\",")
				.append("\"sig\":\"").append(sig.substring(7,39)).append("\",")
				.append("\"tels\":[").append(telsStr.toString()).append("]}");
		}
				
		// apikey与sig不写入日志
		Logger.i("SUPERYELLOWPAGE", "params:"+telsStr.toString());
		requestDataMap.put("i", data.toString());
		
		if(recListParser==null)
		{
			recListParser = new RecognitionListEntityParser();
		}
		
		rv.requestDataMap = requestDataMap;
		rv.context = context;
		String json = null;
		List<RecognitionTelephone> entityList = null;
		try {
			
		 
			json = NetUtils.post( rv );
			Log.d( TAG , "entity json :  "+ json);
			if(!TextUtils.isEmpty(json)  ){
				Logger.i("Task", "json is not null");
				entityList = recListParser.parseJSON( json );
			}
			
			//按请求顺序用清洗后的号码覆盖返回结果中的号码
			if(entityList!=null && entityList.size()>0){
				Log.d(TAG , "entity size  : " + entityList.size() + "  phoneList size : " +calllogList.size());
				for(int entitySize = 0 ;entitySize< entityList.size() ;entitySize++){
					RecognitionTelephone rt = entityList.get(entitySize);
					if(	!telNumIsEmpty(rt)	){ 
						// Entry k is taken to answer request k; entries beyond the request count
						// keep the server's number, and entries without a number are left
						// untouched.
						if(entitySize < calllogList.size()){
							Log.d(TAG , " i : " 
						                + entitySize + "-rt.getTel() : " + rt.getTel().getTelNum()
										+ "--" + calllogList.get(entitySize).getNumber() );
							rt.getTel().setTelNum(Utils.trimTelNum(calllogList.get(entitySize).getNumber()) ); 
						}
					}else{
						Logger.i(TAG, "this number is null "+entityList.get(entitySize));
					}
				} 
			}
			 
			
			// 数据保存
			if(entityList!=null && entityList.size()>0){
				Logger.i(TAG, "insert batch execute");	
				// The whole list goes to insertBatch, but other numbers are stored only for
				// entries carrying an id, a location or a flag type.
				recognizeDaoBiz.insertBatch(entityList);
				
				//在这里插入号码 
				for(RecognitionTelephone rt : entityList){
					if(rt!=null && (rt.getId()!=null || rt.getLocation()!=null || 
							(rt.getFlag()!=null && rt.getFlag().getType()!=null	)) ) 
						telephoneDaoBiz.generalInsert(rt.getOtherTels(), rt.getTel().getTelNum());
					
				}
			}
			 
		}catch( SocketTimeoutException  e ){
			e.printStackTrace();
		}catch( ConnectTimeoutException  e ){
			e.printStackTrace();
		}catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	 
		
		return entityList;
	}
	
	/**
	 * True for a null entity, a null TelephoneNum or an empty number.
	 */
	private boolean telNumIsEmpty(RecognitionTelephone rt){
		boolean telEmpty = true;
		if(rt!=null ){
			TelephoneNum telEntity =  rt.getTel();
			if(telEntity!=null
				&&	!TextUtils.isEmpty(telEntity.getTelNum())){
					telEmpty = false;
			} 
		}
		return telEmpty;
	}

}
