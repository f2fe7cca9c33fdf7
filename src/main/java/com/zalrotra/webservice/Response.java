package com.zalrotra.webservice;

/**
 * One radio station as read from the "radios" list of the radiolist action.
 */
public class Response {

	private int id;
	private String name;
	/**
	 * The stream the player opens.
	 */
	private String url;
	/**
	 * Base of the station's content requests; actions are appended with "&action=".
	 */
	private String apiLink;
	private String emailContact;
	private String language;

	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getApiLink() {
		return apiLink;
	}
	public void setApiLink(String apiLink) {
		this.apiLink = apiLink;
	}
	public String getEmailContact() {
		return emailContact;
	}
	public void setEmailContact(String emailContact) {
		this.emailContact = emailContact;
	}
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
}
