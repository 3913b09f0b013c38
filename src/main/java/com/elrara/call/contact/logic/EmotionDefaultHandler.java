/*
 * SAX handler that builds emotion tables from XML: each tag element starts a new Emotion, its
 * child elements sortId, file, abbreviation and describle fill its fields from their text, and the
 * closing tag stores it in two maps. startDocument must run before the other callbacks because it
 * creates the text buffer and both maps.
 */
package com.elrara.call.contact.logic;

import com.elrara.call.contact.model.Emotion;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EmotionDefaultHandler extends DefaultHandler{
	private StringBuffer mStringBuffer = null;
	private Emotion mEmotion;

    private Map<String, Emotion> maps;//一个Map，容纳所用的表情
	private Map<String, String> maps_;
	

	/**
	 * 用来标识解析开始
	 */
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		mStringBuffer = new StringBuffer();
		maps = new HashMap<String, Emotion>();//创建Map
		maps_ = new HashMap<String, String>();//创建Map
	}
	
	/**
	 * 开始解析某个节点
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if(localName.equals("tag")){
			mEmotion = new Emotion();
		}
	}

	/**
	 * 用来获取节点中的内容
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// Text may arrive in several chunks, so it is collected until the element ends.
		mStringBuffer.append(ch, start, length);//将读取的字符数组追加到mStringBuffer中
	}

	/**
	 * 一个节点解析结束的回调方法
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		String temp = mStringBuffer.toString().trim();//得到这个节点的内容
		if(localName.equals("tag")){
			// maps_ maps the description to the file name, and maps keys each Emotion by its
			// sortId as a string, e.g. 5 becomes "5"; a repeated key keeps the later entry.
			maps_.put(mEmotion.getDescrible(), mEmotion.getFile());
			maps.put(mEmotion.getSortId()+"", mEmotion);//将mEmotion放入到maps中
		}else if(localName.equals("sortId")){
			// Non-numeric text here raises NumberFormatException.
			mEmotion.setSortId(Integer.parseInt(temp));//用来记录文件的id
		}else if(localName.equals("file")){
			mEmotion.setFile(temp);//文件名称
		}else if(localName.equals("abbreviation")){
			mEmotion.setAbbreviation(temp);//缩写
		}else if(localName.equals("describle")){
			mEmotion.setDescrible(temp);//描述
		}
		// Clearing after every end tag keeps each element's text separate.
		mStringBuffer.setLength(0);//清空mStringBuffer
	}

	/**
	 * 用来标识解析结束
	 */
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	/**
	 * 获取解析后得到的Map
	 * 
	 * @return
	 */
	public Map<String, Emotion> getMaps() {
		return maps;
	}

	public Map<String, String> getMaps_() {
		return maps_;
	}
}
