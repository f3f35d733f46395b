/*
 * Fills a WeatherZsBean from SAX events. startDocument creates the bean, and startElement records
 * the element name and resets the text buffer. characters appends each chunk and writes the text
 * gathered so far to the bean field that matches the name. endElement clears the name, so
 * whitespace between elements is never routed. Each Weather start replaces the bean, so after
 * parsing getWzb holds only the fields of the last Weather element.
 */
package com.beldadex.common;

import com.beldadex.newWeather.bean.WeatherZsBean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that fills one WeatherZsBean, routing the text gathered so far (the parser may hand
 * one element's text over in several chunks) by the name of the element most recently opened.
 */
public class SaxParase extends DefaultHandler
{
	/**
	 * Null outside an element's text, including before the first startElement; the guard in
	 * characters then keeps the still-null text buffer from being touched.
	 */
	private String tagName;
	private StringBuilder text;
	private WeatherZsBean wzb;
	
	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public WeatherZsBean getWzb() {
		return wzb;
	}

	public void setWzb(WeatherZsBean wzb) {
		this.wzb = wzb;
	}


	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		if(tagName != null){
			
			//获取xml标签里面的内容时，操作方法都是调用characters()
			text.append(ch, start, length);
			// Holds the whole text so far, not just this chunk: chunks "晴" then "朗" give setter
			// calls with "晴" and then "晴朗", so the last call leaves the full value.
			String value = text.toString();
			//由于不同的标签需要将内容放置的地址都不一样，所以需要在这里对tagName做判断，写不同标签的具体操作，来设置不同的字段以接收值
			if (tagName.equals("chy_l")) {
				wzb.setChy_l(value);
			}else if (tagName.equals("gm_l")) {
				wzb.setGm_l(value);
			}
			else if (tagName.equals("ssd_l")) {
				wzb.setSsd_l(value);
			}
			else if (tagName.equals("gm_s")) {
				wzb.setGm_s(value);
			}
			else if (tagName.equals("xcz_l")) {
				wzb.setXcz_l(value);
			}
			else if (tagName.equals("xcz_s")) {
				wzb.setXcz_s(value);
			}
			else if (tagName.equals("zwx_l")) {
				wzb.setZwx_l(value);
			}

		}
	}

	@Override
	public void endDocument() throws SAXException
	{
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		if(qName.equals("Weather")){
			System.out.println("解析节点结束");
			
		}
		//结束解析标签应当将标签字段置空
		tagName=null;
	}

	@Override
	public void startDocument() throws SAXException
	{
		//创建自定义javaBean对象
		wzb = new WeatherZsBean();
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		// Any fields set on the bean before this point are dropped with it.
		if(qName.equals("Weather")){//若找到这个标签，说明需要创建一个weather对象了
			wzb = new WeatherZsBean();
		}
		//如果qName里面的元素有属性，便将其放在Attributes容器中，要取值需要利用其get方法
		//不管是遇到什么个标签，都对tagName字段重新赋值，这样characters才知道要操作哪个标签
		tagName = qName;		
		text = new StringBuilder();
	}

}
