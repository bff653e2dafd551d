/*
 * Static parsers that turn server response strings into data objects. Most share one pattern: null
 * or empty input returns null; otherwise the text is parsed as an org.json JSONObject,
 * re-serialized and mapped by Gson onto the target class. A JSONException is printed and also
 * gives null. The heartbeat parser instead falls back to a status-0 object, and the category and
 * request-key parsers read a nested field before mapping it.
 */
package com.belmenex.childrensapp.request;

import android.text.TextUtils;

import com.belmenex.childrensapp.datas.AAAReturnDatas;
import com.belmenex.childrensapp.datas.BookDetailData;
import com.belmenex.childrensapp.datas.CategoryDatas;
import com.belmenex.childrensapp.datas.CustomerDatas;
import com.belmenex.childrensapp.datas.CustomerInfoData;
import com.belmenex.childrensapp.datas.DetailInfoDatas;
import com.belmenex.childrensapp.datas.HeartDatas;
import com.belmenex.childrensapp.datas.IndexReturnDatas;
import com.belmenex.childrensapp.datas.JudgeIsRegisterData;
import com.belmenex.childrensapp.datas.OrderProductDatas;
import com.belmenex.childrensapp.datas.ProgramDatas;
import com.belmenex.childrensapp.datas.RegisterDatas;
import com.belmenex.childrensapp.datas.SetPasswordDatas;
import com.belmenex.childrensapp.datas.TerminalInfoDatas;
import com.belmenex.childrensapp.datas.VerificationCodeDatas;
import com.belmenex.childrensapp.datas.shopping.ShoppingDetailDatas;
import com.belmenex.childrensapp.datas.shopping.ShoppingResultObj;
import com.belmenex.childrensapp.datas.shopping.TbkUatmFavoritesDatas;
import com.belmenex.childrensapp.datas.shopping.TbkUatmFavoritesItemDatas;
import com.belmenex.childrensapp.pay.PayOrderResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonConverter
{
	/**
	 * Returns the string field loginCode. A missing field, or text that is not a JSON object,
	 * makes the constructor or getString throw JSONException, which gives null.
	 */
	public static String getLoginCode(String response)
	{
		String loginCode = null;
		JSONObject json;
		if (response == null || TextUtils.isEmpty(response))
			return loginCode;
		try
		{
			json = new JSONObject(response);
			loginCode = json.getString("loginCode");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return loginCode;
	}
	
	public static AAAReturnDatas getAAAData(String response)
	{
		JSONObject jsonObject;
		AAAReturnDatas aaaData = null;
		if (response == null || TextUtils.isEmpty(response))
			return aaaData;
		try
		{
			// Parsing with JSONObject first rejects text that is not a JSON object before Gson
			// sees it.
			jsonObject = new JSONObject(response);
			Gson gson = new Gson();
			aaaData = gson.fromJson(jsonObject.toString(), AAAReturnDatas.class);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return aaaData;
	}
	
	public static IndexReturnDatas getIndexData(String response)
	{
		JSONObject jsonObject;
		IndexReturnDatas indexData = null;
		if (response == null || TextUtils.isEmpty(response))
			return indexData;
		try
		{
			jsonObject = new JSONObject(response);
			Gson gson = new Gson();
			indexData = gson.fromJson(jsonObject.toString(), IndexReturnDatas.class);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return indexData;
	}
	
	/**
	 * Never returns null for empty or malformed input: both give a new HeartDatas with status 0,
	 * so callers can read the status directly.
	 */
	public static HeartDatas getHeartData(String response)
	{
		HeartDatas heartData = null;
		JSONObject heartObject;
		if (response == null || TextUtils.isEmpty(response))
		{
			heartData = new HeartDatas();
			heartData.setStatus(0);
		}
		else
		{
			try
			{
				heartObject = new JSONObject(response);
				Gson gson = new Gson();
				heartData = gson.fromJson(heartObject.toString(), HeartDatas.class);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				heartData = new HeartDatas();
				heartData.setStatus(0);
			}
		}
		return heartData;
	}
	
	/**
	 * Reads the category field and maps it to a list of CategoryDatas. getString returns a nested
	 * array's JSON text, which Gson parses with a TypeToken because the element type must be known
	 * at runtime. A missing field, or any exception from either parser, gives null.
	 */
	public static List<CategoryDatas> getCategoryDatas(String response)
	{
		List<CategoryDatas> categoryDatasList = null;
		JSONObject headerObject;
		if (response == null || TextUtils.isEmpty(response))
			return categoryDatasList;
		
		try
		{
			headerObject = new JSONObject(response);
			Gson gson = new Gson();
			String categoryJson = headerObject.getString("category");
			// An empty category string yields null rather than an empty list.
			if (categoryJson == null || categoryJson.equals(""))
				return null;
			categoryDatasList =
					gson.fromJson(categoryJson, new TypeToken<ArrayList<CategoryDatas>>()
					{
					}.getType());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return categoryDatasList;
	}
	
	/**
	 * Same pattern as the others, but a JSONException is swallowed without printing.
	 */
	public static ProgramDatas getProgramData(String response)
	{
		ProgramDatas programData = null;
		JSONObject jsonObject;
		if (response == null || TextUtils.isEmpty(response))
			return programData;
		try
		{
			jsonObject = new JSONObject(response);
			Gson gson = new Gson();
			programData = gson.fromJson(jsonObject.toString(), ProgramDatas.class);
		}
		catch (JSONException e)
		{
		}
		return programData;
	}
	
	/**
	 * Collects requestKey from each object in the categorykey array, in array order. Example:
	 * categorykey [{"requestKey":"a"},{"requestKey":"b"}] gives [a, b]; an empty array gives an
	 * empty list.
	 */
	public static List<String> getRequestTypeList(String response)
	{
		List<String> requestKeyList = null;
		JSONObject categorykeyObject;
		if (response == null || TextUtils.isEmpty(response))
			return requestKeyList;
		try
		{
			categorykeyObject = new JSONObject(response);
			String categorykey = categorykeyObject.getString("categorykey");
			if (categorykey == null || TextUtils.isEmpty(categorykey))
				return null;
			requestKeyList = new ArrayList<String>();
			// categorykey arrives as text from getString, so it is parsed again as an array.
			JSONArray categorykeyArray = new JSONArray(categorykey);
			for (int i = 0; i < categorykeyArray.length(); i++)
			{
				 String requestKey = categorykeyArray.getJSONObject(i).getString("requestKey");
				requestKeyList.add(requestKey);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Reset so that a failure after some elements were added, such as one element lacking
			// requestKey, returns null rather than a partial list.
			requestKeyList = null;
		}
		return requestKeyList;
	}
	
	public static DetailInfoDatas getDetailInfoData(String response)
	{
		DetailInfoDatas detailInfoData = null;
		JSONObject detailInfoObject;
		if (response == null || TextUtils.isEmpty(response))
			return detailInfoData;
		try
		{
			detailInfoObject = new JSONObject(response);
			Gson gson = new Gson();
			detailInfoData = gson.fromJson(detailInfoObject.toString(), DetailInfoDatas.class);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return detailInfoData;
	}
	
	public static TerminalInfoDatas getTerminalInfoDatas(String response)
	{
		TerminalInfoDatas terminalInfoDatas = null;
		JSONObject terminalObject;
		if (response == null || TextUtils.isEmpty(response))
			return terminalInfoDatas;
		try
		{
			terminalObject = new JSONObject(response);
			Gson gson = new Gson();
			terminalInfoDatas = gson.fromJson(terminalObject.toString(), TerminalInfoDatas.class);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return terminalInfoDatas;
	}
	
	public static DetailInfoDatas.SeriesData getSeriesData(String response)
	{
		DetailInfoDatas.SeriesData seriesData = null;
		JSONObject seriesObject;
		if (response == null || TextUtils.isEmpty(response))
			return seriesData;
		try
		{
			seriesObject = new JSONObject(response);
			Gson gson = new Gson();
			seriesData = gson.fromJson(seriesObject.toString(), DetailInfoDatas.SeriesData.class);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return seriesData;
	}
	
	public static VerificationCodeDatas getVerificationCodeData(String response)
	{
		VerificationCodeDatas verificationCodeData = null;
		JSONObject verificationCodeObject;
		if (response == null || TextUtils.isEmpty(response))
			return verificationCodeData;
		try
		{
			verificationCodeObject = new JSONObject(response);
			Gson gson = new Gson();
			verificationCodeData =
					gson.fromJson(verificationCodeObject.toString(), VerificationCodeDatas.class);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return verificationCodeData;
	}
	
	/**
	 * Returns null unless the parsed result has a non-empty getSetPasswordForMKCURL value, so
	 * callers get an object only when that value is present.
	 */
	public static RegisterDatas getRegisterData(String response)
	{
		RegisterDatas registerData = null;
		JSONObject registerObject;
		if (response == null || TextUtils.isEmpty(response))
			return registerData;
		try
		{
			registerObject = new JSONObject(response);
			Gson gson = new Gson();
			registerData = gson.fromJson(registerObject.toString(), RegisterDatas.class);
			if (registerData == null || registerData.getResultObj() == null
					|| registerData.getResultObj().getSetPasswordForMKCURL() == null
					|| TextUtils.isEmpty(registerData.getResultObj().getSetPasswordForMKCURL()))
			{
				registerData = null;
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return registerData;
	}
	
	public static SetPasswordDatas getPasswordData(String response)
	{
		SetPasswordDatas passwordData = null;
		JSONObject passwordObject;
		if (response == null || TextUtils.isEmpty(response))
			return passwordData;
		try
		{
			passwordObject = new JSONObject(response);
			Gson gson = new Gson();
			passwordData = gson.fromJson(passwordObject.toString(), SetPasswordDatas.class);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return passwordData;
	}
	
	public static CustomerInfoData getCustomerInfoData(String response)
	{
		CustomerInfoData customerInfoData = null;
		JSONObject userInfoObject;
		if (response == null || TextUtils.isEmpty(response))
			return customerInfoData;
		try
		{
			userInfoObject = new JSONObject(response);
			Gson gson = new Gson();
			customerInfoData = gson.fromJson(userInfoObject.toString(), CustomerInfoData.class);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return customerInfoData;
	}
	
	public static CustomerDatas getCustomerDatas(String response)
	{
		CustomerDatas customerDatas = null;
		JSONObject loginObject;
		if (response == null || TextUtils.isEmpty(response))
			return customerDatas;
		try
		{
			loginObject = new JSONObject(response);
			Gson gson = new Gson();
			customerDatas = gson.fromJson(loginObject.toString(), CustomerDatas.class);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return customerDatas;
	}
	
	public static JudgeIsRegisterData getJudgeIsRegisterData(String response)
	{
		JudgeIsRegisterData judgeIsRegisterData = null;
		JSONObject judgeIsRegisterObject;
		if (response == null || TextUtils.isEmpty(response))
			return judgeIsRegisterData;
		try
		{
			judgeIsRegisterObject = new JSONObject(response);
			Gson gson = new Gson();
			judgeIsRegisterData =
					gson.fromJson(judgeIsRegisterObject.toString(), JudgeIsRegisterData.class);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return judgeIsRegisterData;
	}
	
	/**
	 * This parser and the ones below delegate to fromJson, so they share its null result for null,
	 * empty or non-object input.
	 */
	public static BookDetailData getBookDetailData(String response)
	{
		return fromJson(response, BookDetailData.class);
	}
	
	public static OrderProductDatas getOrderProductDatas(String response)
	{
		return fromJson(response, OrderProductDatas.class);
	}
	
	public static PayOrderResult getPayOrderResult(String response)
	{
		return fromJson(response, PayOrderResult.class);
	}
	
	public static ShoppingResultObj getShoppingResultObj(String response)
	{
		return fromJson(response, ShoppingResultObj.class);
	}
	
	public static ShoppingDetailDatas getShoppingDetailDatas(String response)
	{
		return fromJson(response, ShoppingDetailDatas.class);
	}
	
	public static TbkUatmFavoritesDatas getTbkUatmFavoritesDatas(String response)
	{
		return fromJson(response, TbkUatmFavoritesDatas.class);
	}
	
	public static TbkUatmFavoritesItemDatas getTbkUatmFavoritesItemDatas(String response)
	{
		return fromJson(response, TbkUatmFavoritesItemDatas.class);
	}
	
	/**
	 * Same steps as the parsers above: null for null or empty input, JSONObject first, then Gson.
	 */
	private static <T> T fromJson(String response, Class<T> type)
	{
		T datas = null;
		if (response == null || TextUtils.isEmpty(response))
			return datas;
		try
		{
			// The JSONObject round trip only checks that the text is an object; Gson parses the
			// re-serialized text.
			datas = new Gson().fromJson(new JSONObject(response).toString(), type);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return datas;
	}
}
