/*
 * Holds a news-style reply whose rows are NewList objects. ResultParse builds these rows for
 * request ids 12, 47 and 67. NewList is an inner (non-static) class, so each row has to be created
 * through an existing NewInfoModel instance, as in model.new NewList().
 */
package com.elrara.call.server.model;

import java.io.Serializable;

/**
 * A news reply; its rows are NewList entries.
 */
public class NewInfoModel extends BaseInfoModel {

	private static final long serialVersionUID = 1L;

	/**
	 * One news entry; time is a timestamp in ms.
	 */
	public class NewList implements Serializable {

		private static final long serialVersionUID = 1L;

		private String title;
		private String content;
		private String image;
		/**
		 * Kept as text exactly as the server sent "time". A missing key becomes "" through
		 * optString.
		 */
		private String time;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getImage() {
			return image;
		}

		public void setImage(String image) {
			this.image = image;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}
	}
}
