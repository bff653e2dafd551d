/*
 * Builds a list of ApkData records from XML through SAX callbacks. startElement opens a record at
 * each file element, characters copies the text of known child elements into that record's fields,
 * and endElement appends the record to the list. Call getAllParserDatas after parsing; before
 * startDocument it returns null.
 */
package com.belmenex.childrensapp.util;

import com.belmenex.childrensapp.datas.ApkData;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXParserXml extends DefaultHandler {
	
	private List<ApkData> mApkDataList = null;
	private ApkData mApkData = null;
	private String mElementName = null;
	private StringBuilder mText = new StringBuilder();

	public SAXParserXml() {
		
	}

	@Override
	public void startDocument() throws SAXException {
		// A fresh list per parse, so reusing the handler drops earlier results.
		mApkDataList = new ArrayList<ApkData>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		if ("file".equals(localName)) {
			mApkData = new ApkData();
		}
		// Every start tag resets the current name and text buffer, so text of an earlier element
		// never leaks into this one.
		mElementName = localName;
		mText.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// SAX may deliver one text node in several calls, so chunks are gathered and each call sets
		// the field to the trimmed text seen so far.
		mText.append(ch, start, length);
		String data = mText.toString().trim();
		// Field elements must sit inside a file element, since mApkData is null otherwise.
		if (mElementName != null) {
    		if("name".equals(mElementName)){
    			mApkData.setName(data);
    		}else if("packageName".equals(mElementName)){
    			mApkData.setPackageName(data);
    		}else if("fileType".equals(mElementName)){
    			mApkData.setFileType(data);
    		}else if("length".equals(mElementName)){
    			mApkData.setLength(data);
    		}else if("versionCode".equals(mElementName)){
    			mApkData.setVersionCode(data);
    		}else if("versionName".equals(mElementName)){
    			mApkData.setVersionName(data);
    		}else if("md5Sum".equals(mElementName)){
    			mApkData.setMd5Sum(data);
    		}else if("imageUrl".equals(mElementName)){
    			mApkData.setImageUrl(data);
    		}else if("updateTime".equals(mElementName)){
    			mApkData.setUpdateTime(data);
    		}else if("downloadUrl".equals(mElementName)){
    			mApkData.setDownloadUrl(data);
    		}else if("description".equals(mElementName)){
    			mApkData.setDescription(data);
    		}else if("updateMode".equals(mElementName)){
    			mApkData.setUpdateMode(data);
    		}
    	}
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("file".equals(localName)) {
			mApkDataList.add(mApkData);
			mApkData = null;
		}
		// Clearing the name means whitespace after a closing tag, which still arrives through
		// characters, is not written into any field.
		mElementName = null;
	}
	
	public List<ApkData> getAllParserDatas() {
		return mApkDataList;
	}
}
