/*
 * Pairs a status string with a NewsType that groups the news item lists; it has only plain getters
 * and setters.
 */
package com.garterex.mycity.webservices.model.response.news;

public class News {

	private NewsType news;

	private String status;

	public NewsType getNews() {
		return news;
	}

	public void setNews(NewsType news) {
		this.news = news;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
