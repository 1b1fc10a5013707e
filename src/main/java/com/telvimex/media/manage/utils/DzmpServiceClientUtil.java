/*
 * Wraps HTTP calls to a remote gateway that creates, updates, reads and deletes card records and
 * their images; every endpoint URL is the gatewayUrl setting from the businessPlatform section
 * with a path appended directly, so that setting must end with a slash. Write methods first call
 * getAccessToken, then POST a JSON body with systemType and access_token as URL parameters; read
 * and delete methods send a plain GET with no token. Each reply is parsed into a map, counts as
 * success only when its "code" reads "0", and carries its payload under "data". Failures and
 * exceptions never reach the caller: they are logged, passed to
 * QiyeWechatUtil.sendMsgToQiyeWechat, and the method returns its default of "", false, null or an
 * empty list.
 */
package com.telvimex.media.manage.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.telvimex.media.manage.model.DzmpImageModel;
import com.telvimex.media.manage.model.DzmpUserCardModel;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;

import org.telvimex.kernel.Global;
import org.telvimex.kernel.extend.HashMapSO;
import org.telvimex.kernel.extend.MapSO;
import org.telvimex.kernel.json.Jsons;
import org.telvimex.kernel.logging.Log;
import org.telvimex.kernel.logging.LogFactory;
import org.telvimex.kernel.util.Validates;

/**
 * 运营平台接口相关类
 */
public class DzmpServiceClientUtil {
	/**
	 * Shared by every method to record failures before they are forwarded as messages.
	 */
	private static final Log log = LogFactory.getLog(DzmpServiceClientUtil.class);
	
	/** 接口网关地址 */
	public static final String GATE_WAY_URL = Global.getString("businessPlatform", "gatewayUrl");
	/** 默认创建名片接口地址 */
	private static final String CREATE_CARD_URL			= GATE_WAY_URL + "api-busi/dzmp/usercard/createDefaultCard";
	/** 修改名片接口地址 */
	private static final String UPDATE_CARD_URL			= GATE_WAY_URL + "api-busi/dzmp/usercard/update";
	/** 查询名片信息接口地址 */
	private static final String QUERY_CARD_URL			= GATE_WAY_URL + "api-busi/dzmp/usercard";
	/** 查询名片列表信息接口地址 */
	private static final String QUERY_CARD_LIST_URL		= GATE_WAY_URL + "api-busi/dzmp/usercard/list";
	/** 删除名片信息接口地址 */
	private static final String DELETE_CARD_URL			= GATE_WAY_URL + "api-busi/dzmp/usercard/del";
	/** 查询用户名片对应的个人相册图片集合信息接口地址 */
	private static final String QUERY_CARD_IMAGE_URL	= GATE_WAY_URL + "api-busi/dzmp/image/list";
	/** 查询图片信息信息接口地址 */
	private static final String QUERY_IMAGE_URL			= GATE_WAY_URL + "api-busi/dzmp/image";
	/** 保存用户名片图片信息地址 */
	private static final String SAVE_CARD_IMAGE_URL			= GATE_WAY_URL + "api-busi/dzmp/image/save";
	/** 批量保存用户名片图片信息地址 */
	private static final String BATCH_SAVE_CARD_IMAGE_URL	= GATE_WAY_URL + "api-busi/dzmp/image/batchSave";
	/** 删除名片对应图片信息地址 */
	private static final String DELETE_CARD_IMAGE_URL	= GATE_WAY_URL + "api-busi/dzmp/image/del";
	/** 设计平台系统标识 */
	private static final String SJPT_SYSTEM_TYPE = "sjpt";

	/**
	 * 获取运营平台接口鉴权信息
	 */
	public static String getAccessToken() throws URISyntaxException, IOException {
		// A TreeMap sends the credentials in sorted key order; this is a password grant that also
		// carries client credentials.
		TreeMap<String, String> paramMap = new TreeMap<>();
		// The token URL is built on each call rather than held in a constant like the other
		// endpoints.
		String url = GATE_WAY_URL + "admin-auth/oauth/token";
		paramMap.put("username", "designClientUser");
		paramMap.put("password", "YOUR_PASSWORD");
		paramMap.put("grant_type", "password");
		paramMap.put("scope", "scope_DesignClient_trust");
		paramMap.put("client_id", "YOUR_CLIENT_ID");
		paramMap.put("client_secret", "YOUR_CLIENT_SECRET");

		TreeMap<String, String> headersMap = new TreeMap<>();
		headersMap.put("Content-Type", "application/json");
		// The JSON body stays empty because every credential travels in paramMap.
		LinkedHashMap<String, Object> jsonParamsMap = new LinkedHashMap<String, Object>();
		String access_token = "";
		// No try block here, so URISyntaxException and IOException reach the caller; every caller
		// in this class catches Exception, which turns a token failure into its own logged failure
		// path.
		String resultText = HttpClientUtil.sendJsonPost(url, paramMap, headersMap, jsonParamsMap);
		MapSO map = Jsons.toMapSO(resultText);
		if (Validates.isNotEmpty(map)) {
			// Whatever type the parsed value has, String.valueOf turns it into the token text; the
			// result stays "" only when the parsed map is empty.
			access_token = String.valueOf(map.get("access_token"));
		}
		return access_token;
	}

	/**
	 * 创建默认名片
	 * 
	 * @param designId：设计平台订单id
	 */
	public static String doCreateDefaultCard(long designId) {
		// The empty string is what callers get on every failure path, so any non-empty result is a
		// card id.
		String result = "";
		try {
			//请求头
			TreeMap<String, String> headersMap = new TreeMap<>();
			headersMap.put("Content-Type", "application/json");
			//请求参数
			TreeMap<String, String> urlParamsMap = new TreeMap<>();
			urlParamsMap.put("systemType", SJPT_SYSTEM_TYPE);
			// The token is fetched before the body is built; if fetching it throws, no create
			// request is sent and the catch below handles it.
			urlParamsMap.put("access_token", getAccessToken());

			//JSON参数
			LinkedHashMap<String, Object> jsonParamsMap = new LinkedHashMap<String, Object>();
			// The body holds only the order id, so designId 123 serializes to {"designId":123}.
			jsonParamsMap.put("designId", designId);
			// Posts to the same endpoint as doCreateCardInfo; only the body differs.
			String rsltStr = HttpClientUtil.sendJsonPost(CREATE_CARD_URL, urlParamsMap, headersMap, JSON.toJSONString(jsonParamsMap));
			if(Validates.isNotEmpty(rsltStr)) {
				HashMapSO rsltMaps = Jsons.toMapSO(rsltStr);
				// toString lets a numeric 0 and the text "0" both pass; for example,
				// {"code":0,"data":{"id":57}} makes result "57".
				if(Validates.isNotEmpty(rsltMaps.get("code")) && "0".equals(rsltMaps.get("code").toString())) {
					if(Validates.isNotEmpty(rsltMaps.get("data"))) {
						// The data value is turned back into text and parsed again as a map just
						// to read its id.
						String dataStr = String.valueOf(rsltMaps.get("data"));
						HashMapSO dataMaps = Jsons.toMapSO(dataStr);
						// A reply with code 0 but no data or no id leaves result as "" and logs
						// nothing.
						if(Validates.isNotEmpty(dataMaps.get("id"))) {
							result = String.valueOf(dataMaps.get("id"));
						}
					}
				}else {
					// The raw reply goes into the message so the server's own error code and text
					// can be seen.
					String tempMsg = "调用运营平台接口创建默认名片失败："+"["+rsltStr+"]";
					log.error(tempMsg);
					QiyeWechatUtil.sendMsgToQiyeWechat(tempMsg);
				}
			}else {
				// On this path rsltStr is empty, so the brackets carry no reply text.
				String tempMsg = "调用运营平台接口创建默认名片请求失败："+"["+rsltStr+"]";
				log.error(tempMsg);
				QiyeWechatUtil.sendMsgToQiyeWechat(tempMsg);
			}
		}catch(Exception e) {
			// Both the exception message and its toString are included, so the exception class
			// appears even when getMessage is null.
			String tempMsg = "调用运营平台接口创建默认名片异常："+e.getMessage()+"\n"+e;
			log.error(tempMsg);
			QiyeWechatUtil.sendMsgToQiyeWechat(tempMsg);
		}
		return result;
	}

	/**
	 * 根据用户创建的名片信息创建名片
	 * 
	 * @param dzmpUserCardModel
	 * @return  userCardId
	 */
	public static String doCreateCardInfo(DzmpUserCardModel dzmpUserCardModel) {
		String result = "";
		try {
			//请求头
			TreeMap<String, String> headersMap = new TreeMap<>();
			headersMap.put("Content-Type", "application/json");
			//请求参数
			TreeMap<String, String> urlParamsMap = new TreeMap<>();
			urlParamsMap.put("systemType", SJPT_SYSTEM_TYPE);
			urlParamsMap.put("access_token", getAccessToken());

			// The whole model is serialized by fastjson as the body, so its field names set the
			// JSON keys sent.
			String rsltStr = HttpClientUtil.sendJsonPost(CREATE_CARD_URL, urlParamsMap, headersMap, JSON.toJSONString(dzmpUserCardModel));
			if(Validates.isNotEmpty(rsltStr)) {
				HashMapSO rsltMaps = Jsons.toMapSO(rsltStr);
				// The success test and id extraction match doCreateDefaultCard; for example, data
				// {"id":8} returns "8".
				if(Validates.isNotEmpty(rsltMaps.get("code")) && "0".equals(rsltMaps.get("code").toString())) {
					if(Validates.isNotEmpty(rsltMaps.get("data"))) {
						String dataStr = String.valueOf(rsltMaps.get("data"));
						HashMapSO dataMaps = Jsons.toMapSO(dataStr);
						if(Validates.isNotEmpty(dataMaps.get("id"))) {
							result = String.valueOf(dataMaps.get("id"));
						}
					}
				}else {
					// The model's JSON is appended so the rejected input can be seen next to the
					// reply.
					String tempMsg = "调用运营平台接口创建名片失败："+"["+rsltStr+"]"+JSON.toJSONString(dzmpUserCardModel);
					log.error(tempMsg);
					QiyeWechatUtil.sendMsgToQiyeWechat(tempMsg);
				}
			}else {
				String tempMsg = "调用运营平台接口创建名片请求失败："+"["+rsltStr+"]"+JSON.toJSONString(dzmpUserCardModel);
				log.error(tempMsg);
				QiyeWechatUtil.sendMsgToQiyeWechat(tempMsg);
			}
		}catch(Exception e) {
			String tempMsg = "调用运营平台接口创建名片异常："+e.getMessage()+"\n"+e;
			log.error(tempMsg);
			QiyeWechatUtil.sendMsgToQiyeWechat(tempMsg);
		}
		return result;
	}
	
	/**
	 * 修改名片信息
	 * 
	 * @param userCard
	 */
	public static boolean doUpdateCard(DzmpUserCardModel userCard) {
		boolean flag = Boolean.FALSE;
		// A null or empty model skips the request entirely and returns false without logging.
		if(Validates.isNotEmpty(userCard)) {
			try {
				//请求头
				TreeMap<String, String> headersMap = new TreeMap<>();
				headersMap.put("Content-Type", "application/json");
				//请求参数
				TreeMap<String, String> urlParamsMap = new TreeMap<>();
				urlParamsMap.put("systemType", SJPT_SYSTEM_TYPE);
				// A new token is requested for every update; none is cached between calls.
				urlParamsMap.put("access_token", getAccessToken());

				String rsltStr = HttpClientUtil.sendJsonPost(UPDATE_CARD_URL, urlParamsMap, headersMap, JSON.toJSONString(userCard));
				if(Validates.isNotEmpty(rsltStr)) {
					HashMapSO rsltMaps = Jsons.toMapSO(rsltStr);
					// Only the code decides success; any data in the reply is ignored.
					if(Validates.isNotEmpty(rsltMaps.get("code")) && "0".equals(rsltMaps.get("code").toString())) {
						flag = Boolean.TRUE;
					}else {
						// Unlike the create methods, this message leaves out the reply and the
						// model.
						String tempMsg = "调用运营平台接口修改名片信息失败";
						log.error(tempMsg);
						QiyeWechatUtil.sendMsgToQiyeWechat(tempMsg);
					}
				}else {
					String tempMsg = "调用运营平台接口修改名片信息请求失败";
					log.error(tempMsg);
					QiyeWechatUtil.sendMsgToQiyeWechat(tempMsg);
				}
			}catch(Exception e) {
				String tempMsg = "调用运营平台接口修改名片信息异常："+e.getMessage()+"\n"+e;
				log.error(tempMsg);
				QiyeWechatUtil.sendMsgToQiyeWechat(tempMsg);
			}
		}

		return flag;
	}
	
	/**
	 * 根据名片id查询名片信息
	 * 
	 * @param cardId
	 */
	public static DzmpUserCardModel doQueryCardById(long cardId) {
		DzmpUserCardModel card = null;
		try {
			// The id goes into the path, so cardId 42 requests QUERY_CARD_URL followed by "/42".
			String url = new StringBuilder(QUERY_CARD_URL).append("/").append(cardId).toString();
			// A plain GET with no access_token or systemType, unlike the write methods.
			String rsltStr = HttpClientUtil.sendGet(url);
			if(Validates.isNotEmpty(rsltStr)) {
				HashMapSO rsltMaps = Jsons.toMapSO(rsltStr);
				if(Validates.isNotEmpty(rsltMaps.get("code")) && "0".equals(rsltMaps.get("code").toString())) {
					if(Validates.isNotEmpty(rsltMaps.get("data"))){
						String dataStr = String.valueOf(rsltMaps.get("data"));
						// fastjson maps the data fields onto the model; card stays null when data
						// is empty or the code is not 0.
						card = JSONObject.parseObject(dataStr,DzmpUserCardModel.class);
					}
				}else {
					String tempMsg = "调用运营平台接口查询单个名片失败";
					log.error(tempMsg);
					QiyeWechatUtil.sendMsgToQiyeWechat(tempMsg);
				}
			}else {
				String tempMsg = "调用运营平台接口查询单个名片请求失败";
				log.error(tempMsg);
				QiyeWechatUtil.sendMsgToQiyeWechat(tempMsg);
			}
		}catch(Exception e) {
			String tempMsg = "调用运营平台接口查询单个名片异常："+e.getMessage()+"\n"+e;
			log.error(tempMsg);
			QiyeWechatUtil.sendMsgToQiyeWechat(tempMsg);
		}
		return card;
	}
	
	/**
	 * 根据设计平台订单号查询名片集合
	 * 
	 * @param orderId
	 */
	public static List<DzmpUserCardModel> doQueryCardListByOrdId(long orderId){
		// Starting from an empty list means callers receive a non-null list on every failure.
		List<DzmpUserCardModel> cardList = new ArrayList<>();
		try {
			//请求参数
			TreeMap<String, String> urlParamsMap = new TreeMap<>();
			// The order id is sent under the query key designId, the same key doCreateDefaultCard
			// puts in its body.
			urlParamsMap.put("designId", String.valueOf(orderId));
			String rsltStr = HttpClientUtil.sendGet(QUERY_CARD_LIST_URL, urlParamsMap);
			if(Validates.isNotEmpty(rsltStr)) {
				HashMapSO rsltMaps = Jsons.toMapSO(rsltStr);
				if(Validates.isNotEmpty(rsltMaps.get("code")) && "0".equals(rsltMaps.get("code").toString())) {
					if(Validates.isNotEmpty(rsltMaps.get("data"))){
						String dataStr = String.valueOf(rsltMaps.get("data"));
						// The anonymous TypeReference keeps the generic element type, so elements
						// come back as DzmpUserCardModel and not as plain JSON objects; the parsed
						// list replaces the empty default.
						cardList = JSON.parseObject(dataStr, new TypeReference<List<DzmpUserCardModel>>(){});
					}
				}else {
					String tempMsg = "调用运营平台接口根据设计平台订单号查询名片集合失败";
					log.error(tempMsg);
					QiyeWechatUtil.sendMsgToQiyeWechat(tempMsg);
				}
			}else {
				String tempMsg = "调用运营平台接口根据设计平台订单号查询名片集合请求失败";
				log.error(tempMsg);
				QiyeWechatUtil.sendMsgToQiyeWechat(tempMsg);
			}
		}catch(Exception e) {
			String tempMsg = "调用运营平台接口根据设计平台订单号查询名片集合异常："+e.getMessage()+"\n"+e;
			log.error(tempMsg);
			QiyeWechatUtil.sendMsgToQiyeWechat(tempMsg);
		}
		return cardList;
	}
	
	/**
	 * 根据id删除名片信息
	 * 
	 * @param cardId
	 */
	public static boolean doDeleteCardById(long cardId) {
		boolean flag = Boolean.FALSE;
		try {
			// Deletion uses GET with the id in the path; for example, cardId 7 calls
			// DELETE_CARD_URL followed by "/7".
			String url = new StringBuilder(DELETE_CARD_URL).append("/").append(cardId).toString();
			String rsltStr = HttpClientUtil.sendGet(url);
			if(Validates.isNotEmpty(rsltStr)) {
				HashMapSO rsltMaps = Jsons.toMapSO(rsltStr);
				if(Validates.isNotEmpty(rsltMaps.get("code")) && "0".equals(rsltMaps.get("code").toString())) {
					// A code of 0 is taken as success with no check of data.
					flag = Boolean.TRUE;
				}else {
					String tempMsg = "调用运营平台接口根据名片id删除名片失败";
					log.error(tempMsg);
					QiyeWechatUtil.sendMsgToQiyeWechat(tempMsg);
				}
			}else {
				String tempMsg = "调用运营平台接口根据名片id删除名片请求失败";
				log.error(tempMsg);
				QiyeWechatUtil.sendMsgToQiyeWechat(tempMsg);
			}
		}catch(Exception e) {
			String tempMsg = "调用运营平台接口根据名片id删除名片异常："+e.getMessage()+"\n"+e;
			log.error(tempMsg);
			QiyeWechatUtil.sendMsgToQiyeWechat(tempMsg);
		}
		return flag;
	}
	
	/**
	 * 查询用户名片对应的个人相册图片集合信息
	 * 
	 * @param cardId
	 */
	public static List<DzmpImageModel> doQueryPersonalAlbum(long cardId){
		List<DzmpImageModel> imageList = new ArrayList<>();
		try {
			//请求参数
			TreeMap<String, String> urlParamsMap = new TreeMap<>();
			// The type is fixed at "1" for every call; the TreeMap sends it before userCardId in
			// sorted order.
			urlParamsMap.put("type", String.valueOf(1));
			urlParamsMap.put("userCardId", String.valueOf(cardId));
			String rsltStr = HttpClientUtil.sendGet(QUERY_CARD_IMAGE_URL, urlParamsMap);
			if(Validates.isNotEmpty(rsltStr)) {
				HashMapSO rsltMaps = Jsons.toMapSO(rsltStr);
				if(Validates.isNotEmpty(rsltMaps.get("code")) && "0".equals(rsltMaps.get("code").toString())) {
					if(Validates.isNotEmpty(rsltMaps.get("data"))){
						String dataStr = String.valueOf(rsltMaps.get("data"));
						// As in the card list query, the TypeReference gives typed DzmpImageModel
						// elements.
						imageList = JSON.parseObject(dataStr, new TypeReference<List<DzmpImageModel>>(){});
					}
				}else {
					String tempMsg = "调用运营平台接口查询用户名片对应的个人相册图片集合失败";
					log.error(tempMsg);
					QiyeWechatUtil.sendMsgToQiyeWechat(tempMsg);
				}
			}else {
				String tempMsg = "调用运营平台接口查询用户名片对应的个人相册图片集合请求失败";
				log.error(tempMsg);
				QiyeWechatUtil.sendMsgToQiyeWechat(tempMsg);
			}
		}catch(Exception e) {
			String tempMsg = "调用运营平台接口查询用户名片对应的个人相册图片集合异常："+e.getMessage()+"\n"+e;
			log.error(tempMsg);
			QiyeWechatUtil.sendMsgToQiyeWechat(tempMsg);
		}
		return imageList;
	}
	
	/**
	 * 根据图片id查询图片
	 * 
	 * @param imgId
	 */
	public static DzmpImageModel doQueryDzmpImage(long imgId) {
		DzmpImageModel newImage = null;
		try {
			// The image id is appended as a path segment, as in doQueryCardById.
			String url = new StringBuilder(QUERY_IMAGE_URL).append("/").append(imgId).toString();
			String rsltStr = HttpClientUtil.sendGet(url);
			if(Validates.isNotEmpty(rsltStr)) {
				HashMapSO rsltMaps = Jsons.toMapSO(rsltStr);
				if(Validates.isNotEmpty(rsltMaps.get("code")) && "0".equals(rsltMaps.get("code").toString())) {
					if(Validates.isNotEmpty(rsltMaps.get("data"))){
						String dataStr = String.valueOf(rsltMaps.get("data"));
						// newImage stays null when data is empty, so callers must handle null as
						// well as failure.
						newImage = JSONObject.parseObject(dataStr, DzmpImageModel.class);
					}
				}else {
					String tempMsg = "调用运营平台接口根据图片id查询图片失败";
					log.error(tempMsg);
					QiyeWechatUtil.sendMsgToQiyeWechat(tempMsg);
				}
			}else {
				// This text is the same as the non-zero-code message above, so the log alone
				// cannot tell an empty reply from a rejected one.
				String tempMsg = "调用运营平台接口根据图片id查询图片失败";
				log.error(tempMsg);
				QiyeWechatUtil.sendMsgToQiyeWechat(tempMsg);
			}
		}catch(Exception e) {
			String tempMsg = "调用运营平台接口根据图片id查询图片异常："+e.getMessage()+"\n"+e;
			log.error(tempMsg);
			QiyeWechatUtil.sendMsgToQiyeWechat(tempMsg);
		}
		return newImage;
	}
	
	/**
	 * 保存用户名片图片信息
	 * 
	 * @param image
	 */
	public static DzmpImageModel doCreateImageInfo(DzmpImageModel image) {
		DzmpImageModel newImage = null;
		// A null or empty image skips the call and returns null without logging.
		if(Validates.isNotEmpty(image)) {
			try {
				//请求头
				TreeMap<String, String> headersMap = new TreeMap<>();
				headersMap.put("Content-Type", "application/json");
				//请求参数
				TreeMap<String, String> urlParamsMap = new TreeMap<>();
				urlParamsMap.put("systemType", SJPT_SYSTEM_TYPE);
				urlParamsMap.put("access_token", getAccessToken());

				// The image model is serialized whole as the body, with the same token and
				// systemType parameters as the card writes.
				String rsltStr = HttpClientUtil.sendJsonPost(SAVE_CARD_IMAGE_URL, urlParamsMap, headersMap, JSON.toJSONString(image));
				if(Validates.isNotEmpty(rsltStr)) {
					HashMapSO rsltMaps = Jsons.toMapSO(rsltStr);
					if(Validates.isNotEmpty(rsltMaps.get("code")) && "0".equals(rsltMaps.get("code").toString())) {
						if(Validates.isNotEmpty(rsltMaps.get("data"))) {
							String dataStr = String.valueOf(rsltMaps.get("data"));
							// The returned object is parsed from the server's data, not the
							// argument passed in, so it can carry values the server set.
							newImage = JSONObject.parseObject(dataStr, DzmpImageModel.class);
						}
					}else {
						String tempMsg = "调用运营平台接口保存用户名片图片信息失败";
						log.error(tempMsg);
						QiyeWechatUtil.sendMsgToQiyeWechat(tempMsg);
					}
				}else {
					String tempMsg = "调用运营平台接口保存用户名片图片信息请求失败";
					log.error(tempMsg);
					QiyeWechatUtil.sendMsgToQiyeWechat(tempMsg);
				}
			}catch(Exception e) {
				String tempMsg = "调用运营平台接口保存用户名片图片信息异常："+e.getMessage()+"\n"+e;
				log.error(tempMsg);
				QiyeWechatUtil.sendMsgToQiyeWechat(tempMsg);
			}
		}
		return newImage;
	}

	/**
	 * 批量保存用户名片图片信息
	 * 
	 * @param jsonParamsMap
	 */
	public static boolean doBatchCreateImageInfo(LinkedHashMap<String, Object> jsonParamsMap) {
		boolean flag = Boolean.FALSE;
		// An empty or null map skips the request and returns false without logging.
		if(!CollectionUtils.isEmpty(jsonParamsMap)) {
			try {
				//请求头
				TreeMap<String, String> headersMap = new TreeMap<>();
				headersMap.put("Content-Type", "application/json");
				//请求参数
				TreeMap<String, String> urlParamsMap = new TreeMap<>();
				urlParamsMap.put("systemType", SJPT_SYSTEM_TYPE);
				urlParamsMap.put("access_token", getAccessToken());

				// The map is serialized as given; LinkedHashMap keeps its keys in insertion order
				// in the JSON body.
				String rsltStr = HttpClientUtil.sendJsonPost(BATCH_SAVE_CARD_IMAGE_URL, urlParamsMap, headersMap, JSON.toJSONString(jsonParamsMap));
				if(Validates.isNotEmpty(rsltStr)) {
					HashMapSO rsltMaps = Jsons.toMapSO(rsltStr);
					if(Validates.isNotEmpty(rsltMaps.get("code")) && "0".equals(rsltMaps.get("code").toString())) {
						// Success here means only that the code was 0; the reply does not say how
						// many images were stored.
						flag = Boolean.TRUE;
					}else {
						String tempMsg = "调用运营平台接口批量保存用户名片图片信息失败";
						log.error(tempMsg);
						QiyeWechatUtil.sendMsgToQiyeWechat(tempMsg);
					}
				}else {
					String tempMsg = "调用运营平台接口批量保存用户名片图片信息请求失败";
					log.error(tempMsg);
					QiyeWechatUtil.sendMsgToQiyeWechat(tempMsg);
				}
			}catch(Exception e) {
				String tempMsg = "调用运营平台接口批量保存用户名片图片信息异常："+e.getMessage()+"\n"+e;
				log.error(tempMsg);
				QiyeWechatUtil.sendMsgToQiyeWechat(tempMsg);
			}
		}
		return flag;
	}

	/**
	 * 根据id删除名片图片信息
	 * 
	 * @param imageId
	 */
	public static boolean doDeleteImageById(long imageId) {
		boolean flag = Boolean.FALSE;
		try {
			// The image id is appended to the delete path, so imageId 15 calls
			// DELETE_CARD_IMAGE_URL followed by "/15".
			String url = new StringBuilder(DELETE_CARD_IMAGE_URL).append("/").append(imageId).toString();
			// Like card deletion, this GET carries no token or systemType.
			String rsltStr = HttpClientUtil.sendGet(url);
			if(Validates.isNotEmpty(rsltStr)) {
				HashMapSO rsltMaps = Jsons.toMapSO(rsltStr);
				if(Validates.isNotEmpty(rsltMaps.get("code")) && "0".equals(rsltMaps.get("code").toString())) {
					// flag becomes true only on code 0; every other path leaves it false after
					// logging.
					flag = Boolean.TRUE;
				}else {
					String tempMsg = "调用运营平台接口删除用户名片图片信息失败";
					log.error(tempMsg);
					QiyeWechatUtil.sendMsgToQiyeWechat(tempMsg);
				}
			}else {
				String tempMsg = "调用运营平台接口删除用户名片图片信息请求失败";
				log.error(tempMsg);
				QiyeWechatUtil.sendMsgToQiyeWechat(tempMsg);
			}
		}catch(Exception e) {
			String tempMsg = "调用运营平台接口删除用户名片图片信息异常："+e.getMessage()+"\n"+e;
			log.error(tempMsg);
			QiyeWechatUtil.sendMsgToQiyeWechat(tempMsg);
		}
		return flag;
	}

}
