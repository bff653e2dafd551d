/*
 * Static helpers that turn server JSON text into data objects. Most follow one path: reject null
 * or zero-length text, parse it with org.json's JSONObject so that only a JSON object gets
 * through, then hand its toString() to a fresh Gson for the target class. A JSONException from
 * that first parse yields null, except in parseHeart, which yields a status-0 HeartDatas instead;
 * exceptions thrown by Gson itself are caught only in parseCategories. parseLoginCode reads one
 * string field, parseCategories one nested list, and parseRegister also checks a required URL.
 */
package com.belmenex.childrensapp.request;

import android.text.TextUtils;

import com.belmenex.childrensapp.datas.AAAReturnDatas;
import com.belmenex.childrensapp.datas.AchievementDatas;
import com.belmenex.childrensapp.datas.BookLogData;
import com.belmenex.childrensapp.datas.BookPlayListDatas;
import com.belmenex.childrensapp.datas.BookProgramListDatas;
import com.belmenex.childrensapp.datas.BookSearchPageListDatas;
import com.belmenex.childrensapp.datas.CardPageListDatas;
import com.belmenex.childrensapp.datas.CategoryDatas;
import com.belmenex.childrensapp.datas.CustomerDatas;
import com.belmenex.childrensapp.datas.CustomerInfoData;
import com.belmenex.childrensapp.datas.DetailInfoDatas;
import com.belmenex.childrensapp.datas.ExchangeDatas;
import com.belmenex.childrensapp.datas.HeartDatas;
import com.belmenex.childrensapp.datas.IndexReturnDatas;
import com.belmenex.childrensapp.datas.IntegralDatas;
import com.belmenex.childrensapp.datas.JudgeIsRegisterData;
import com.belmenex.childrensapp.datas.ProgramDatas;
import com.belmenex.childrensapp.datas.RecordProgramListDatas;
import com.belmenex.childrensapp.datas.RegisterDatas;
import com.belmenex.childrensapp.datas.ReturnDatas;
import com.belmenex.childrensapp.datas.SetPasswordDatas;
import com.belmenex.childrensapp.datas.TerminalInfoDatas;
import com.belmenex.childrensapp.datas.VerificationCodeDatas;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseParser {

	/**
	 * 登录信息解析
	 * 
	 * @return
	 */
	public static String parseLoginCode(String content) {
		// A missing "loginCode" key makes getString throw; the catch logs it and null is returned.
		// E.g. {"loginCode":"ab12"} gives "ab12" and {} gives null.
		String loginCode = null;
		// TextUtils.isEmpty only tests for null or length 0, so "  " passes this check and fails
		// in the JSONObject parse instead.
		if(content == null || TextUtils.isEmpty(content)) {
			return null;
		}
		try {
			JSONObject object = new JSONObject(content);
			loginCode = object.getString("loginCode");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return loginCode;
	}
	
	/**
	 * 应用信息解析
	 * 
	 * @return
	 */
	public static AAAReturnDatas parseAaaReturn(String content) {
		AAAReturnDatas aaaReturn = null;
		if(content == null || TextUtils.isEmpty(content)) {
			return null;
		}
		try {
			// Parsing with JSONObject first means text such as "[1,2]" or "ok" throws
			// JSONException here and the method returns null rather than reaching Gson.
			JSONObject object = new JSONObject(content);
			Gson gson = new Gson();
			aaaReturn = gson.fromJson(object.toString(), AAAReturnDatas.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return aaaReturn;
	}
	
	/**
	 * 应用信息解析
	 * 
	 * @return
	 */
	public static IndexReturnDatas parseIndexReturn(String content) {
		IndexReturnDatas indexReturn = null;
		if(content == null || TextUtils.isEmpty(content)) {
			return null;
		}
		try {
			// toString() re-serialises the parsed object, so Gson sees compact JSON carrying the
			// same fields as the reply.
			JSONObject object = new JSONObject(content);
			Gson gson = new Gson();
			indexReturn = gson.fromJson(object.toString(), IndexReturnDatas.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return indexReturn;
	}

	/**
	 * 心跳信息解析
	 * 
	 * @return
	 */
	public static HeartDatas parseHeart(String content) {
		HeartDatas heart = null;
		// Empty input here, and input that is not a JSON object in the catch below, both give a
		// HeartDatas with status 0 instead of null.
		if(content == null || TextUtils.isEmpty(content)) {
			heart = new HeartDatas();
			heart.setStatus(0);
			return heart;
		}
		try {
			// Any non-empty object reaches Gson even without a status key, in which case status
			// stays as HeartDatas creates it.
			JSONObject object = new JSONObject(content);
			Gson gson = new Gson();
			heart = gson.fromJson(object.toString(), HeartDatas.class);
		} catch (JSONException e) {
			e.printStackTrace();
			heart = new HeartDatas();
			heart.setStatus(0);
		}
		return heart;
	}
	
	/**
	 * 解析获取所有应用的类别
	 * 
	 * @param content
	 * @return
	 */
	public static List<CategoryDatas> parseCategories(String content) {
		List<CategoryDatas> categories = null;
		if(content == null || TextUtils.isEmpty(content)) {
			return null;
		}
		try {
			// This method catches Exception, so a Gson error, a missing "category" key or
			// non-object input all end in null.
			JSONObject object = new JSONObject(content);
			Gson gson = new Gson();
			// getString returns the field as text even when it holds a JSON array, e.g.
			// {"category":[{...}]} yields the array's JSON, which Gson then reads as a list.
			String categoriesJson = object.getString("category");
			// An empty string field leaves categories null rather than an empty list.
			if (categoriesJson != null && !categoriesJson.equals("")) {
				categories = gson.fromJson(categoriesJson,
						new TypeToken<ArrayList<CategoryDatas>>() {
						}.getType());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return categories;
	}

	/**
	 * 资源信息解析
	 * 
	 * @return
	 */
	public static ProgramDatas parseProgram(String content) {
		// Failures in this method and the next seven are dropped without logging; the result is
		// simply null.
		ProgramDatas programDatas = null;
		if(content == null || TextUtils.isEmpty(content)) {
			return null;
		}
		try {
			JSONObject object = new JSONObject(content);
			Gson gson = new Gson();
			programDatas = gson.fromJson(object.toString(), ProgramDatas.class);
		} catch (JSONException e) {
			// 解析失败时返回 null
		}
		return programDatas;
	}

	/**
	 * 书本的所有章节信息解析
	 * 
	 * @return
	 */
	public static BookProgramListDatas parseBookProgramList(String content) {
		// Fields absent from the JSON are left as the object was created, so a {} reply gives a
		// non-null object with unset fields, not null.
		BookProgramListDatas bookProgramListDatas = null;
		if(content == null || TextUtils.isEmpty(content)) {
			return null;
		}
		try {
			JSONObject object = new JSONObject(content);
			Gson gson = new Gson();
			bookProgramListDatas = gson.fromJson(object.toString(), BookProgramListDatas.class);
		} catch (JSONException e) {
			// 解析失败时返回 null
		}
		return bookProgramListDatas;
	}

	/**
	 * 书架内容搜索
	 * 
	 * @return
	 */
	public static BookSearchPageListDatas parseBookSearchPageList(String content) {
		// A null here can mean empty input or non-object text; the caller cannot tell the two
		// apart.
		BookSearchPageListDatas bookSearchPageListDatas = null;
		if(content == null || TextUtils.isEmpty(content)) {
			return null;
		}
		try {
			JSONObject object = new JSONObject(content);
			Gson gson = new Gson();
			bookSearchPageListDatas = gson.fromJson(object.toString(),
					BookSearchPageListDatas.class);
		} catch (JSONException e) {
			// 解析失败时返回 null
		}
		return bookSearchPageListDatas;
	}

	/**
	 * 已读资源信息解析
	 * 
	 * @return
	 */
	public static RecordProgramListDatas parseRecordProgramList(String content) {
		// Keys that match no field in RecordProgramListDatas are ignored by Gson rather than
		// causing a failure.
		RecordProgramListDatas recordProgramListDatas = null;
		if(content == null || TextUtils.isEmpty(content)) {
			return null;
		}
		try {
			JSONObject object = new JSONObject(content);
			Gson gson = new Gson();
			recordProgramListDatas = gson.fromJson(object.toString(),
					RecordProgramListDatas.class);
		} catch (JSONException e) {
			// 解析失败时返回 null
		}
		return recordProgramListDatas;
	}

	/**
	 * 正在阅读书籍信息解析
	 * 
	 * @return
	 */
	public static BookPlayListDatas parseBookPlayList(String content) {
		// A fresh Gson is built on each call, so these static methods hold no state between calls.
		BookPlayListDatas bookPlayListDatas = null;
		if(content == null || TextUtils.isEmpty(content)) {
			return null;
		}
		try {
			JSONObject object = new JSONObject(content);
			Gson gson = new Gson();
			bookPlayListDatas = gson.fromJson(object.toString(),
					BookPlayListDatas.class);
		} catch (JSONException e) {
			// 解析失败时返回 null
		}
		return bookPlayListDatas;
	}

	/**
	 * 成就界面
	 * 
	 * @return
	 */
	public static AchievementDatas parseAchievement(String content) {
		AchievementDatas achievementDatas = null;
		if(content == null || TextUtils.isEmpty(content)) {
			return null;
		}
		try {
			JSONObject object = new JSONObject(content);
			Gson gson = new Gson();
			achievementDatas = gson.fromJson(object.toString(),
					AchievementDatas.class);
		} catch (JSONException e) {
			// 解析失败时返回 null
		}
		return achievementDatas;
	}

	/**
	 * 兑换界面
	 * 
	 * @return
	 */
	public static ExchangeDatas parseExchange(String content) {
		ExchangeDatas integrationDatas = null;
		if(content == null || TextUtils.isEmpty(content)) {
			return null;
		}
		try {
			JSONObject object = new JSONObject(content);
			Gson gson = new Gson();
			integrationDatas = gson.fromJson(object.toString(),
					ExchangeDatas.class);
		} catch (JSONException e) {
			// 解析失败时返回 null
		}
		return integrationDatas;
	}
	
	/**
	 * 点读卡内容搜索
	 * 
	 * @return
	 */
	public static CardPageListDatas parseCardPageList(String content) {
		CardPageListDatas cardPageListDatas = null;
		if(content == null || TextUtils.isEmpty(content)) {
			return null;
		}
		try {
			JSONObject object = new JSONObject(content);
			Gson gson = new Gson();
			cardPageListDatas = gson.fromJson(object.toString(),
					CardPageListDatas.class);
		} catch (JSONException e) {
			// 解析失败时返回 null
		}
		return cardPageListDatas;
	}

	/**
	 * 积分
	 * 
	 * @return
	 */
	public static IntegralDatas parseIntegral(String content) {
		// From here on, each JSONException is logged with printStackTrace before null is returned.
		IntegralDatas integralDatas = null;
		if(content == null || TextUtils.isEmpty(content)) {
			return null;
		}
		try {
			JSONObject object = new JSONObject(content);
			Gson gson = new Gson();
			integralDatas = gson.fromJson(object.toString(),
					IntegralDatas.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return integralDatas;
	}
	
	/**
	 * 上传电子书使用次数
	 * 
	 * @return
	 */
	public static BookLogData parseBookLog(String content) {
		BookLogData bookLogData = null;
		if(content == null || TextUtils.isEmpty(content)) {
			return null;
		}
		try {
			JSONObject object = new JSONObject(content);
			Gson gson = new Gson();
			bookLogData = gson.fromJson(object.toString(),
					BookLogData.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bookLogData;
	}
	
	/**
	 * 详情界面信息
	 * 
	 * @return
	 */
	public static DetailInfoDatas parseDetailInfo(String content) {
		DetailInfoDatas detailInfoDatas = null;
		if(content == null || TextUtils.isEmpty(content)) {
			return null;
		}
		try {
			JSONObject object = new JSONObject(content);
			Gson gson = new Gson();
			detailInfoDatas = gson.fromJson(object.toString(),
					DetailInfoDatas.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return detailInfoDatas;
	}
	
	/**
	 * 审核详情界面信息
	 * 
	 * @return
	 */
	public static TerminalInfoDatas parseTerminalInfo(String content) {
		TerminalInfoDatas terminalInfoDatas = null;
		if(content == null || TextUtils.isEmpty(content)) {
			return null;
		}
		try {
			JSONObject object = new JSONObject(content);
			Gson gson = new Gson();
			terminalInfoDatas = gson.fromJson(object.toString(),
					TerminalInfoDatas.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return terminalInfoDatas;
	}
	
	/**
	 * 详情界面信息
	 * 
	 * @return
	 */
	public static DetailInfoDatas.SeriesData parseSeriesData(String content) {
		// Reads the whole reply directly as the nested SeriesData type, so the JSON's top level
		// must carry SeriesData's own fields rather than a wrapper around them.
		DetailInfoDatas.SeriesData seriesData = null;
		if(content == null || TextUtils.isEmpty(content)) {
			return null;
		}
		try {
			JSONObject object = new JSONObject(content);
			Gson gson = new Gson();
			seriesData = gson.fromJson(object.toString(),
					DetailInfoDatas.SeriesData.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return seriesData;
	}
	
	/**
	 * 验证码
	 * @return
	 */
	public static VerificationCodeDatas parseVerificationCode(String content) {
		VerificationCodeDatas verificationCodeDatas = null;
		if(content == null || TextUtils.isEmpty(content)) {
			return null;
		}
		try {
			JSONObject object = new JSONObject(content);
			Gson gson = new Gson();
			verificationCodeDatas = gson.fromJson(object.toString(),
					VerificationCodeDatas.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return verificationCodeDatas;
	}
	
	/**
	 * 注册
	 * @return
	 */
	public static RegisterDatas parseRegister(String content) {
		RegisterDatas registerDatas = null;
		if(content == null || TextUtils.isEmpty(content)) {
			return null;
		}
		try {
			JSONObject object = new JSONObject(content);
			Gson gson = new Gson();
			registerDatas = gson.fromJson(object.toString(),
					RegisterDatas.class);
			// A reply that parses but lacks resultObj, or whose setPasswordForMKCURL is null or
			// empty, is treated like a failure; e.g. a resultObj whose URL getter returns "" still
			// gives null.
			if(registerDatas == null || registerDatas.getResultObj() == null
					|| registerDatas.getResultObj().getSetPasswordForMKCURL()==null 
					|| TextUtils.isEmpty(registerDatas.getResultObj().getSetPasswordForMKCURL())) {
				registerDatas = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return registerDatas;
	}
	
	/**
	 * 设置密码
	 * @return
	 */
	public static SetPasswordDatas parseSetPassword(String content) {
		SetPasswordDatas setPasswordDatas = null;
		if(content == null || TextUtils.isEmpty(content)) {
			return null;
		}
		try {
			JSONObject object = new JSONObject(content);
			Gson gson = new Gson();
			setPasswordDatas = gson.fromJson(object.toString(),
					SetPasswordDatas.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return setPasswordDatas;
	}
	
	/**
	 * 获得客户信息
	 * @return
	 */
	public static CustomerInfoData parseCustomerInfo(String content) {
		CustomerInfoData customerInfoData = null;
		if(content == null || TextUtils.isEmpty(content)) {
			return null;
		}
		try {
			JSONObject object = new JSONObject(content);
			Gson gson = new Gson();
			customerInfoData = gson.fromJson(object.toString(),
					CustomerInfoData.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return customerInfoData;
	}
	
	/**
	 * 获得账户
	 * @return
	 */
	public static CustomerDatas parseCustomer(String content) {
		CustomerDatas customerDatas = null;
		if(content == null || TextUtils.isEmpty(content)) {
			return null;
		}
		try {
			JSONObject object = new JSONObject(content);
			Gson gson = new Gson();
			customerDatas = gson.fromJson(object.toString(),
					CustomerDatas.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return customerDatas;
	}
	
	/**
	 * 判断是否已注册
	 * @return
	 */
	public static JudgeIsRegisterData parseJudgeIsRegister(String content) {
		// Null here only means empty or non-object text, not "not registered"; the registration
		// answer must be read from the parsed fields.
		JudgeIsRegisterData registerData = null;
		if(content == null || TextUtils.isEmpty(content)) {
			return null;
		}
		try {
			JSONObject object = new JSONObject(content);
			Gson gson = new Gson();
			registerData = gson.fromJson(object.toString(),
					JudgeIsRegisterData.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return registerData;
	}


	/**
	 * Like the others it catches only JSONException, so a Gson type mismatch, such as text where a
	 * number field is declared, propagates to the caller.
	 */
	public static ReturnDatas parseReturnDatas(String content) {
		ReturnDatas returnDatas = null;
		if(content == null || TextUtils.isEmpty(content)) {
			return null;
		}
		try {
			JSONObject object = new JSONObject(content);
			Gson gson = new Gson();
			returnDatas = gson.fromJson(object.toString(),
					ReturnDatas.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return returnDatas;
	}

}
