/*
 * Groups NewsDetail items into three lists, latest_news, magazine and newspapers. Nothing here
 * creates the lists, so each one stays null until its setter is called.
 */
package com.garterex.mycity.webservices.model.response.news;

import java.util.ArrayList;

public class NewsType {

	private ArrayList<NewsDetail> latest_news;

	private ArrayList<NewsDetail> magazine;

	private ArrayList<NewsDetail> newspapers;

	public ArrayList<NewsDetail> getLatest_news() {
		return latest_news;
	}

	public void setLatest_news(ArrayList<NewsDetail> latest_news) {
		this.latest_news = latest_news;
	}

	public ArrayList<NewsDetail> getMagazine() {
		return magazine;
	}

	public void setMagazine(ArrayList<NewsDetail> magazine) {
		this.magazine = magazine;
	}

	public ArrayList<NewsDetail> getNewspapers() {
		return newspapers;
	}

	public void setNewspapers(ArrayList<NewsDetail> newspapers) {
		this.newspapers = newspapers;
	}

}
