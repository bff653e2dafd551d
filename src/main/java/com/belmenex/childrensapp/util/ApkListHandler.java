/*
 * Parses an XML list of file entries into ApkData objects collected in apkList, driven by a SAX
 * parser. startDocument creates a fresh list, startElement opens a new ApkData on each file
 * element and records the current tag, characters copies the text of a known child tag into the
 * matching setter, and endElement appends the finished object when its file tag closes.
 * currentApk, currentTag and currentText are parse state shared across callbacks, so one handler
 * serves one parse at a time, and apkList is read once parsing ends.
 */
package com.belmenex.childrensapp.util;

import com.belmenex.childrensapp.datas.ApkData;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class ApkListHandler extends DefaultHandler {

	/**
	 * Holds the parsed entries in document order; it is replaced with an empty list each time a
	 * new document starts.
	 */
	public List<ApkData> apkList = null;
	private ApkData currentApk = null;
	private String currentTag = null;
	private final StringBuilder currentText = new StringBuilder();

	/*
	 * @see org.xml.sax.helpers.DefaultHandler#startDocument()
	 */
	@Override
	public final void startDocument() {
		apkList = new ArrayList<ApkData>();
	}

	/*
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String,
	 * java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public final void startElement(String uri, String localName, String qName, Attributes atts) {
		// 这里是当遇到xml文件中的file后，将其转换为对象
		if ("file".equals(localName)) {
			currentApk = new ApkData();
		}
		currentTag = localName;
		// Clearing the buffer here keeps text from an earlier element out of this element's value.
		currentText.setLength(0);

	}

	/*
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	@Override
	public final void characters(char[] ch, int start, int length) {

		// SAX may split one text node over several characters calls, so text is accumulated and
		// the setter is called again with the growing trimmed value; the last call leaves the full
		// text in place.
		currentText.append(ch, start, length);
		String value = currentText.toString().trim();

		if (currentTag != null && "name".equals(currentTag)) {
			currentApk.setName(value);
		} else if (currentTag != null && "packageName".equals(currentTag)) {
			currentApk.setPackageName(value);
		} else if (currentTag != null && "fileType".equals(currentTag)) {
			currentApk.setFileType(value);
		} else if (currentTag != null && "length".equals(currentTag)) {
			currentApk.setLength(value);
		} else if (currentTag != null && "versionCode".equals(currentTag)) {
			currentApk.setVersionCode(value);
		} else if (currentTag != null && "versionName".equals(currentTag)) {
			currentApk.setVersionName(value);
		} else if (currentTag != null && "md5Sum".equals(currentTag)) {
			currentApk.setMd5Sum(value);
		} else if (currentTag != null && "imageUrl".equals(currentTag)) {
			currentApk.setImageUrl(value);
		} else if (currentTag != null && "updateTime".equals(currentTag)) {
			currentApk.setUpdateTime(value);
		} else if (currentTag != null && "downloadUrl".equals(currentTag)) {
			currentApk.setDownloadUrl(value);
		} else if (currentTag != null && "description".equals(currentTag)) {
			currentApk.setDescription(value);
		} else if (currentTag != null && "remind".equals(currentTag)) {
			currentApk.setRemind(value);
		} else if (currentTag != null && "updateMode".equals(currentTag)) {
			currentApk.setUpdateMode(value);
		}
	}

	/*
	 * @see org.xml.sax.helpers.DefaultHandler#endDocument()
	 */
	@Override
	public final void endDocument() {
	}

	/*
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String ,
	 * java.lang.String, java.lang.String)
	 */
	@Override
	public final void endElement(String uri, String localName, String qName) {
		if ("file".equals(localName)) {

			apkList.add(currentApk);
			currentApk = null;

		}

		// Clearing the tag makes whitespace between closing and opening tags skip every setter, so
		// it cannot overwrite the field just filled.
		currentTag = null;
	}
}
