package com.elrara.call.server.model;

import java.io.Serializable;
import java.util.List;

/**
 * An advert slot (type names the screen that shows it) with its pictures; the reply carries the slots as its lists.
 */
public class AdvertiseInfoModel extends BaseInfoModel {

	private static final long serialVersionUID = 1L;

	private long type;

	public long getType() {
		return type;
	}

	public void setType(long type) {
		this.type = type;
	}
	private List<PicList> listPics;

	public List<PicList> getListPics() {
		return listPics;
	}

	public void setListPics(List<PicList> listPics) {
		this.listPics = listPics;
	}

	/**
	 * One advert picture and the page it opens.
	 */
	public class PicList implements Serializable {

		private static final long serialVersionUID = 1L;

		private String pic;
		private String url;

		public String getPic() {
			return pic;
		}

		public void setPic(String pic) {
			this.pic = pic;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
