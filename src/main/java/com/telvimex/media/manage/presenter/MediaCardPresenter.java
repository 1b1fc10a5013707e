/*
 * Handles electronic business-card requests for users who pass the chkZmrLogin interceptor: it
 * edits card fields, deletes and re-sorts album images, moves uploaded temporary files to OSS and
 * stores the rendered card image URL. Each request handler reads its HttpRequest parameters. On
 * bad input it calls setResponseError and returns early. Otherwise it writes through an ORM
 * Updater on DzmpUserCardStorage or DzmpImageStorage, matching the row by id. The upload path runs
 * from doUplaodDzmpFile to getCardOssKey, which uses getEightUniqueCode, and then to
 * OssUploadService with the shared bucketName and isInternal settings. Before a user remark is
 * stored, it is cleaned by dealRedundantSpaceAndBlankLine.
 */
package com.telvimex.media.manage.presenter;

import com.telvimex.media.dbo.MediaCanvas;
import com.telvimex.media.dbo.dzmp.DzmpImageStorage;
import com.telvimex.media.dbo.dzmp.DzmpUserCardStorage;
import com.telvimex.media.manage.utils.CollectionUtils;
import com.telvimex.media.service.dao.MediaPathDao;
import com.telvimex.oss.service.oss.OssService;
import com.telvimex.oss.service.oss.OssUploadService;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.telvimex.httpd.HttpRequest;
import org.telvimex.httpd.context.annotation.AnIntercept;
import org.telvimex.httpd.validate.onex.IsInteger;
import org.telvimex.kernel.Global;
import org.telvimex.kernel.annotation.AnAlias;
import org.telvimex.kernel.json.Jsons;
import org.telvimex.kernel.logging.Log;
import org.telvimex.kernel.logging.LogFactory;
import org.telvimex.kernel.util.DateTimes;
import org.telvimex.kernel.util.Files;
import org.telvimex.kernel.util.Ids;
import org.telvimex.kernel.util.Sqls;
import org.telvimex.kernel.util.Validates;
import org.telvimex.orm.ORM;
import org.telvimex.orm.ZTable;
import org.telvimex.orm.dbo.Selector;
import org.telvimex.orm.dbo.Updater;
import org.telvimex.uploadlarge.dbo.UpllFile;

/**
 * 电子名片媒体 pst
 */

@AnAlias("MediaCardPresenter")
@AnIntercept({ "chkZmrLogin" })
public class MediaCardPresenter {

	private static final Log log = LogFactory.getLog(MediaCardPresenter.class);
	
	// Read once when the class loads, from the "oss" config group; every upload and deletion in
	// this class uses this bucket.
	private static String bucketName = Global.getString("oss", "yangcai_bucketName");

	// True only when the configured value equals "true", ignoring case; it is passed through to
	// every uploadFile call.
	private static boolean isInternal = "true".equalsIgnoreCase(Global.getString("oss", "isInternal"));

	// A zero-length array that serves only as the monitor for getEightUniqueCode.
	private static byte[] lock = new byte[0];


	/**
	 * 更新用户名片
	 * @param httpRequest
	 * @throws Exception
	 */
	public static void doUpdateCard(HttpRequest httpRequest) throws Exception {
		long cardId = httpRequest.getParameterLong("cardId");
		long designId = httpRequest.getParameterLong("designId");

		// Only negative ids are rejected, so an id of 0 passes both checks.
		if (cardId < 0) {
			httpRequest.setResponseError("名片id不能为空");
			return;
		}

		if (designId < 0) {
			httpRequest.setResponseError("设计平台订单id不能为空");
			return;
		}

		// cardBackground and cardAvatar are written only when they are non-blank; all the other
		// text fields below are written whatever their value, empty values included.
		String cardBackground = httpRequest.getParameter("cardBackground");
		int cardBackgroundType = httpRequest.getParameterInt("cardBackgroundType", 0);
		// The remark is taken from the raw parameter map, not from getParameter like the other
		// fields.
		String userRemark = httpRequest.getParameterMap().get("userRemark");
		String cardAvatar = httpRequest.getParameter("cardAvatar");
		String userCardName = httpRequest.getParameter("userCardName");
		String mobile = httpRequest.getParameter("mobile");
		String landline = httpRequest.getParameter("landline");
		String wxcode = httpRequest.getParameter("wxcode");
		String userQq = httpRequest.getParameter("userQq");
		String userEmail = httpRequest.getParameter("userEmail");
		String userFax = httpRequest.getParameter("userFax");
		String websiteUrl = httpRequest.getParameter("websiteUrl");
		String address = httpRequest.getParameter("address");
		String companyAlias = httpRequest.getParameter("companyAlias");
		String position = httpRequest.getParameter("position");
		
		if(Validates.isNotEmpty(userRemark)) {
			// Turns tabs, vertical tabs and plain spaces into non-breaking spaces. String.trim
			// strips only characters up to U+0020, so dealRedundantSpaceAndBlankLine no longer
			// counts a line made only of these spaces as blank.
			userRemark = userRemark.replaceAll("[\\t\\x0B ]", "\u00a0");
		}
		
		if(Validates.isNotEmpty(userRemark)) {
			userRemark = dealRedundantSpaceAndBlankLine(userRemark);
		}
		
		
		Updater user = new Updater();
		// The update matches the card row by id; designId is always overwritten.
		user.addMust("id", cardId);
		user.addField("designId", designId);
		if(Validates.isNotEmptyBlank(cardBackground)) {
			user.addField("cardBackground", cardBackground);
		}
		if(Validates.isNotEmptyBlank(cardAvatar)) {
			user.addField("cardAvatar", cardAvatar);
		}
		user.addField("cardBackgroundType", cardBackgroundType);
		user.addField("userRemark", userRemark);
		user.addField("userCardName", userCardName);
		user.addField("mobile", mobile);
		user.addField("landline", landline);
		user.addField("wxcode", wxcode);
		user.addField("userQq", userQq);
		user.addField("userEmail", userEmail);
		user.addField("userFax", userFax);
		user.addField("websiteUrl", websiteUrl);
		user.addField("address", address);
		user.addField("companyAlias", companyAlias);
		user.addField("position", position);
		// The session name is recorded as the operator who made the update.
		user.addField("updateOperatorCode", httpRequest.getSessionName());
		user.addField("updateTime", Sqls.nowTimestamp());
		ORM.get(ZTable.class).update(DzmpUserCardStorage.class, user);

	}

	/**
	 * 描述: 提交订单 完成初稿
	 */
	public static void doSubmitDraftOrderCard(HttpRequest httpRequest) {
		long designId = httpRequest.getParameterLong("designId");
		// Only prints the order id; nothing is stored.
		System.out.println("订单[" + designId + "]完成初稿");
	}

	/**
	 * 描述: 提交订单 完成确认
	 */
	public static void doSubmitFinalOrderCard(HttpRequest httpRequest) {
		long designId = httpRequest.getParameterLong("designId");
		String url = httpRequest.getParameter("url");
		
		// Only prints the order id and URL; nothing is stored.
		System.out.println("订单[" + designId + "]完成定稿,"+url);
	}

	/**
	 * 根据id删除一个相册照片
	 * @param httpRequest
	 * @throws Exception
	 */
	public static void doDelAlbumImgById(HttpRequest httpRequest) throws Exception {
		long imgId = httpRequest.getParameterLong("imgId");

		if (imgId < 0) {
			httpRequest.setResponseError("相册图片id不能为空");
			return;
		}

		// Loads the row first so that its OSS object can be removed before the row itself.
		DzmpImageStorage imageStorage = ORM.get(ZTable.class).item(DzmpImageStorage.class, new Selector("id", imgId));

		// The OSS object is deleted only when the row exists and has an image URL. The row delete
		// below runs in every case.
		if (Validates.isNotEmpty(imageStorage) && Validates.isNotEmpty(imageStorage.getImgUrl())) {
			OssService ossService = Global.get(OssService.class);
			ossService.deleteFile(bucketName, imageStorage.getImgUrl());
		}
		ORM.get(ZTable.class).delete(DzmpImageStorage.class, imgId);
	}

	/**
	 * 描述: 上传电子名片的文件到OSS
	 */
	public static void doUplaodDzmpFile(HttpRequest httpRequest) throws Exception {
		
		String operatorCode = httpRequest.getSessionName();
		
		long cardId = httpRequest.getParameterLong("cardId");
		// 1 相册图片 2 背景 3头像
		int renewType = httpRequest.getParameterInt("renewType", 0);
		// 文件临时id
		String fileId = httpRequest.getParameter("fileId");

		// 验证参数
		if (cardId < 0) {
			httpRequest.setResponseError("名片id不能为空");
			return;
		}

		// Any value below 1 is rejected. A value above 3 passes here, but getCardOssKey then
		// returns an empty key and none of the record branches below run.
		if (renewType < 1) {
			httpRequest.setResponseError("更新标记renewType不能为空");
			return;
		}

		if (Validates.isEmpty(fileId)) {
			httpRequest.setResponseError("临时文件fileId不能为空");
			return;
		}

		// 查询要保存到OSS 文件表
		UpllFile upllFile = ORM.get(ZTable.class).item(UpllFile.class,
				new Selector("fileId", fileId).addReplace("id", null));
		// The temporary file must have been registered under this fileId by an earlier upload
		// step.
		if (Validates.isEmpty(upllFile)) {
			httpRequest.setResponseError(fileId + "对应的文件记录不存在");
			return;
		}

		// 文件路径
		String tempPath = upllFile.getFilePath();

		// The else branch below handles a missing path and a directory in the same way: it logs
		// the error and reports it.
		File file = new File(tempPath);
		// 文件不存在或者是文件夹，都返回
		if (file.exists() && !file.isDirectory()) {

			// 准备要上传到OSS的参数
			String fileKey = getCardOssKey(renewType, upllFile.getFileName(), null);

			// 执行上传
			OssUploadService ossUploadService = Global.get(OssUploadService.class);
			// An empty URL is treated as a failed upload in every check that follows.
			String ossUrl = ossUploadService.uploadFile(bucketName, fileKey, tempPath, isInternal);
			
			//上传成功后删除文件
			if (Validates.isNotEmpty(ossUrl)) {
				// The temporary file and its UpllFile row are removed only after a URL comes back,
				// so a failed upload leaves both in place.
				Files.deleteFile(tempPath);
				
				ORM.get(ZTable.class).delete(UpllFile.class, new Selector("fileId", fileId).addReplace("id", null));
			}
			// 没拿到地址返回ID为空
			String imgId = "";
			// html需要渲染的内容
			DzmpImageStorage dzmpImage = null;

			// Records change only when the upload returned a URL. The response below is sent
			// either way, with imgId left empty.
			if (Validates.isNotEmpty(ossUrl)) {
				// 相册照片 重新生成一条数据
				if (renewType == 1) {
					DzmpImageStorage dzmpImageStorage = new DzmpImageStorage();
					// The id is set before the insert so that it can be returned to the page as
					// imgId.
					dzmpImageStorage.setId(Ids.longId13_4());
					dzmpImageStorage.setType(1);
					dzmpImageStorage.setUserCardId(cardId);
					dzmpImageStorage.setImgUrl(ossUrl);
					dzmpImageStorage.setState(1);
					dzmpImageStorage.setAddOperatorCode(operatorCode);
					dzmpImageStorage.setAddTime(Sqls.nowTimestamp());
					ORM.get(ZTable.class).insert(dzmpImageStorage);
					
					
					imgId = String.valueOf(dzmpImageStorage.getId());
					dzmpImage = dzmpImageStorage;
				}

				// 背景  更新 背景地址
				if (renewType == 2) {
					Updater user = new Updater();
					user.addMust("id", cardId);
					user.addField("cardBackground", ossUrl);
					user.addField("updateOperatorCode", operatorCode);
					user.addField("updateTime", Sqls.nowTimestamp());
					ORM.get(ZTable.class).update(DzmpUserCardStorage.class, user);
				}
				
				//头像 更新 头像地址，头像地址统一使用http
				if (renewType == 3) {
					
					if(Validates.isNotEmpty(ossUrl)) {
						ossUrl = ossUrl.replace("https", "http");
					}
					
					Updater user = new Updater();
					user.addMust("id", cardId);
					user.addField("cardAvatar", ossUrl);
					user.addField("updateOperatorCode", operatorCode);
					user.addField("updateTime", Sqls.nowTimestamp());
					ORM.get(ZTable.class).update(DzmpUserCardStorage.class, user);
				}
			}

			// The response JSON carries ossUrl, imgId and dzmpImage. imgId is empty and dzmpImage
			// is null unless a new album image was inserted.
			Map<String, Object> jsonMap = new HashMap<String, Object>();
			jsonMap.put("ossUrl", ossUrl);
			jsonMap.put("imgId", imgId);
			jsonMap.put("dzmpImage", dzmpImage);
			httpRequest.setResponseResult(Jsons.toString(jsonMap));

		} else {
			String tempMsg = "名片[" + cardId + "]上传到OSS时文件不存在[" + tempPath + "]";
			log.error(tempMsg);
			httpRequest.setResponseError(tempMsg);
		}
	}

	/**
	 * 获取卡片的 oss key
	 * 
	 * @param fileName
	 */
	public static String getCardOssKey(int renewType, String fileName, String suffixName) {

		// 文件名要是 唯一的 (类型 + 随机码 + 后缀名)
		StringBuffer newFileName = new StringBuffer();
		
		String randomCode = getEightUniqueCode();
		if (Validates.isNotEmpty(fileName)) {
			// When fileName is non-empty, the suffix is taken from its last dot: "a.b.jpg" gives
			// ".jpg" and "README" gives "". When fileName is empty, the suffixName argument is
			// used as given, and StringBuffer appends a null as the text "null".
			suffixName = fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(fileName.lastIndexOf("."));
		}

		String fileKey = "";
		// 相册图片
		if (renewType == 1) {
			// The key is dzmpImages/<getDateTime7String>/<dir>/<dir>-<code><suffix>. renewType 1
			// maps to dir 1, 2 maps to 5 and 3 maps to 4. For example, renewType 2 with "bg.png"
			// gives dzmpImages/<date>/5/5-1xxxxxxx.png.
			newFileName.append("1").append("-").append(randomCode).append(suffixName);
			fileKey = "dzmpImages" + "/" + DateTimes.getDateTime7String() + "/" + 1 + "/" + newFileName.toString();
		}
		// 更新背景
		if (renewType == 2) {
			newFileName.append("5").append("-").append(randomCode).append(suffixName);
			fileKey = "dzmpImages" + "/" + DateTimes.getDateTime7String() + "/" + 5 + "/" + newFileName.toString();
		}
		// 更新头像
		if (renewType == 3) {
			newFileName.append("4").append("-").append(randomCode).append(suffixName);
			fileKey = "dzmpImages" + "/" + DateTimes.getDateTime7String() + "/" + 4 + "/" + newFileName.toString();
		}
		// Returns "" for any renewType other than 1, 2 or 3.
		return fileKey;
	}


	private static String getEightUniqueCode() {
		long r = 0;
		synchronized (lock) {
			// Math.random() lies in [0,1), so adding 1 and multiplying by 10^7 gives a value in
			// [10,000,000, 20,000,000). After truncation the result is always 8 digits starting
			// with 1; for example, 0.25 gives 12500000.
			r = (long) ((Math.random() + 1) * 10000000);
		}
		return String.valueOf(r);
	}

	/**
	 * 描述: 保存电子名片的OSS地址
	 */
	public static void doSaveDzmpCardUrl(HttpRequest httpRequest) throws Exception {
		
		String operatorCode = httpRequest.getSessionName();
		
		// 名片id
		long cardId = httpRequest.getParameterLong("cardId");

		if (cardId < 0) {
			httpRequest.setResponseError("名片id不能为空");
			return;
		}

		// mediaId must be an integer; if it is not, the validator's alert message becomes the
		// error response.
		httpRequest.addValidate(new IsInteger("mediaId", "不能为空"));
		if (!httpRequest.chkValidate()) {
			httpRequest.setResponseError(httpRequest.getAlertMsg());
			return;
		}

		// The card must already exist before its image URL can be stored.
		DzmpUserCardStorage dzmpUserCardStorage = ORM.get(ZTable.class).item(DzmpUserCardStorage.class, new Selector("id", cardId));
		if (Validates.isEmpty(dzmpUserCardStorage)) {
			httpRequest.setResponseError("设计平台不存在【" + cardId + "】电子名片");
			return;
		}

		long mediaId = httpRequest.getParameterLong("mediaId");
		// The rendered canvas supplies the local image file that is uploaded below.
		MediaCanvas canvas = ORM.get(ZTable.class).item(MediaCanvas.class, mediaId);
		if (canvas == null) {
			httpRequest.setResponseError("请先保存模板后进行该操作");
			return;
		}

		// 本地文件不存在时不处理
		String localPath = MediaPathDao.parseUplUrl(canvas.getMediaUrl());
		// Returns without setting an error when the local image file is absent, so nothing is
		// uploaded or updated.
		if (!Files.exists(localPath)) {
			return;
		}
		// 文件在 oss 的 key
		String fileKey = "dzmpImages" + "/" + DateTimes.getDateTime7String() + "/" + cardId + "." + "png";

		// 已有名片地址时删除旧文件，并沿用原来的 key
		if (Validates.isNotEmpty(dzmpUserCardStorage.getCardUrl()) && Validates.isUrl(dzmpUserCardStorage.getCardUrl())) {
			OssService ossService = Global.get(OssService.class);
			// The old object is deleted using the stored card URL.
			ossService.deleteFile(bucketName, dzmpUserCardStorage.getCardUrl());
			
			// Reuses the object path from the old URL by keeping the text after the first
			// "dzmpImages". For example, ".../dzmpImages/D/9.png" gives "dzmpImages/D/9.png". The
			// stored URL must contain "dzmpImages"; otherwise split returns one element and index
			// 1 throws.
			fileKey = "dzmpImages" + dzmpUserCardStorage.getCardUrl().split("dzmpImages")[1];
		}

		OssUploadService ossUploadService = Global.get(OssUploadService.class);
		// The returned URL is saved as cardUrl without any emptiness check.
		String ossUrl = ossUploadService.uploadFile(bucketName, fileKey, localPath, isInternal);

		Updater user = new Updater();
		user.addMust("id", cardId);
		user.addField("cardUrl", ossUrl);
		user.addField("updateOperatorCode", operatorCode);
		user.addField("updateTime", Sqls.nowTimestamp());
		ORM.get(ZTable.class).update(DzmpUserCardStorage.class, user);

	}

	/**
	 * 描述: 更新相册列表字符串
	 */
	public static void doSortAlbumList(HttpRequest httpRequest) throws Exception {
		String imageIds = httpRequest.getParameter("imageIds");
		// 判断为空 返回
		
		if (Validates.isEmptyBlank(imageIds)) {
			return;
		}
		
		List<Long> imgIdList = new ArrayList<Long>();
		// Blank pieces between commas are skipped, so "3,,7" gives [3, 7]. parseLong does not
		// trim, so a piece such as " 7" throws NumberFormatException, as does a single id with
		// spaces.
		if (imageIds.contains(",")) {
			String[] imgIdArray = imageIds.split(",");
			for (String imgId : imgIdArray) {
				if (Validates.isNotEmptyBlank(imgId)) {
					imgIdList.add(Long.parseLong(imgId));
				}
			}
		} else {
			imgIdList.add(Long.parseLong(imageIds));
		}

		String operatorCode = httpRequest.getSessionName();
		// One timestamp is shared by every row updated in this call.
		Timestamp nowTimestamp = Sqls.nowTimestamp();

		if (!CollectionUtils.isEmpty(imgIdList)) {
			for (int i = 0; i < imgIdList.size(); i++) {
				Updater file = new Updater();
				file.addMust("id", imgIdList.get(i));
				// The sort value is the id's position in the request, so "3,7" gives image 3 sort
				// 0 and image 7 sort 1.
				file.addField("sort", i);
				file.addField("updateOperatorCode", operatorCode);
				file.addField("updateTime", nowTimestamp);
				ORM.get(ZTable.class).update(DzmpImageStorage.class, file);
			}
		}
	}

	
	/**
	 * 处理多余空格和空行。
	 * @param content
	 * 					待处理文本
	 * @return String
	 * 					处理后文本
	 */
	public static String dealRedundantSpaceAndBlankLine(String content) {
		
		// Null or empty input returns "".
		if(Validates.isEmpty(content)) {
			return "";
		}
		
		// 先去掉 \r
		StringBuilder strAfterRemoveCRSB = new StringBuilder();
		// Dropping carriage returns lets CRLF and LF text split into the same lines.
		for (int i = 0; i < content.length(); i++) {
			if (content.charAt(i) != '\r') {
				strAfterRemoveCRSB.append(content.charAt(i));
			}
		}
		
		String strAfterRemoveCR = strAfterRemoveCRSB.toString();

		// Input made only of '\r' characters is empty at this point and returns "".
		if (strAfterRemoveCR == null || strAfterRemoveCR.length() == 0) {
			return "";
		}

		// The text is split on '\n'. String.split drops trailing empty strings, so blank lines at
		// the very end disappear entirely before counting starts.
		StringBuilder resultSB = new StringBuilder();

		//将字符串切分为数组
		String[] lines = strAfterRemoveCR.split("\n");
		
		//初始化空行为0行
		int blankCount = 0;
		
		/*
		 * 遍历数组
		 */
		for (String line : lines) {
			/*
			 * 一般情况不接受null。
			 */
			if (line == null) {
				continue;
			}
			
			// A line counts as blank when trim leaves nothing, which covers spaces, tabs and other
			// control characters but not non-breaking spaces.
			String lineTrim = line.trim();
			
			/*
			 * 判断改行是否为空行
			 */
			if("".equals(lineTrim)) {
				//如果是空行，统计进行
				
				blankCount+=1;
				
				//如果是连续的空行，则只保留两行
				if(blankCount <= 2) {
					// At most two blank lines are kept in a row. For example, "a\n\n\n\nb" yields
					// a, three empty lines and b, and becomes "a\n\n\nb".
					resultSB.append("\n");
				}
				
			}else {
				//如果是文字行，原样拼接
				
				blankCount = 0;
				
				// Non-blank lines are appended untrimmed and reset the blank-line run.
				resultSB.append(line).append("\n");
			}

		}
		
		// 删除最后一个 “\n”
		if (resultSB.length() > 0) {
			// Removes the newline that the loop appended after the last line.
			resultSB.deleteCharAt(resultSB.length() - 1);
		}
		
		return resultSB.toString();
	}
	
	/**
	 * 处理一行字符串中连续空格的问题。<br/>
	 * 连续空格最多保留9个，多出的空格去掉。
	 * @param line
	 * 				一行字符串
	 * @return String
	 */
	public static String dealSpace4OneLine(String line) {
		// Null or empty input returns "".
		if (line == null || "".equals(line)) {
			return "";
		}
		
		//字符串中连续的空格数量
		int spaceCount = 0;
		
		StringBuilder sb = new StringBuilder();
		
		for(int i=0; i<line.length(); i ++) {
			char curChar = line.charAt(i);
			
			if(curChar == ' ') {
				spaceCount += 1;
				// Keeps at most 9 spaces from each run of plain ' ' characters, so 12 spaces
				// become 9. Tabs and non-breaking spaces are not counted.
				if(spaceCount < 10) {
					sb.append(' ');
				}
			}else {
				spaceCount = 0;
				sb.append(curChar);
			}
			
		}
		
		return sb.toString();
	}

}
