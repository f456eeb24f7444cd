package br.com.lordavan.android.cinequanon.model;

import android.graphics.Bitmap;

import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper class for Facebook object to be posted
 *
 */
public class FacebookPostObject {
	
	//Attributes ============================================================================================
	
	/**
	 * Attribute object name
	 */
	private String objectName;
	
	/**
	 * Attribute object image
	 */
	private Bitmap image;

	/**
	 * Attribute list of parameters
	 */
	private List<NameValuePair> parameters;
	
	//Constructor ===========================================================================================
	
	/**
	 * Constructor
	 * 
	 * @param objectName
	 * 			object name
	 */
	public FacebookPostObject(String objectName) {
		this.objectName = objectName;
		// The list starts empty and is never null, so addParam can append without a check.
		// getParams hands out this same list, so changes made by callers are seen here.
		this.parameters = new ArrayList<NameValuePair>();
		// The image is optional and stays null until setImage is called.
		this.image = null;
	}
	
	//Getters ===============================================================================================
	
	/**
	 * Method to return the current object name
	 * 
	 * @return name of the object
	 */
	public String getObjectName() {
		return this.objectName;
	}

	/**
	 * Method to return the current object image
	 * 
	 * @return image
	 */
	public Bitmap getImage() {
		return this.image;
	}
	
	/**
	 * Method to return the current list of parameters
	 * 
	 * @return list of parameters
	 */
	public List<NameValuePair> getParams() {
		return this.parameters;
	}
	
	//Setters ===============================================================================================

	/**
	 * Method to update the object image
	 * 
	 * @param image 
	 * 			new image
	 */
	public void setImage(Bitmap image) {
		this.image = image;
	}
	
	//Methods ===============================================================================================
	
	/**
	 * Method to add a new parameter the current wrapper
	 * 
	 * @param name
	 * 			parameter name
	 * @param value
	 * 			parameter value
	 */
	public void addParam(String name, Object value) {
		// String.valueOf turns a null value into the text "null" instead of failing. For example,
		// addParam("rating", 4) stores "4". Repeated names are kept as separate pairs in the order
		// they were added.
		this.parameters.add(new BasicNameValuePair(name, String.valueOf(value)));
	}
}
