/*
 * Holds one page of square posts in its own listContent field, separate from the inherited lists.
 * Each ContentList post may point to the post it shares and carries two lists of InteractList
 * entries. Each entry may in turn hold its own replies as InteractList, so the data forms a tree
 * of unbounded depth. InteractList orders itself by id, so sorting a reply list puts the replies
 * in ascending id order.
 */
package com.elrara.call.server.model;

import java.io.Serializable;
import java.util.List;

/**
 * A page of square posts.
 */
public class InfoListModel extends BaseInfoModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until set.
	 */
	private List<ContentList> listContent;

	public List<ContentList> getListContent() {
		return listContent;
	}

	public void setListContent(List<ContentList> listContent) {
		this.listContent = listContent;
	}

	/**
	 * A square post: action 1 own post, 2 share of parentContent; images are picture names joined by ",".
	 */
	public class ContentList implements Serializable {

		/**
		 * Both nested classes are inner classes, not static ones. Each instance therefore holds a
		 * hidden reference to its enclosing InfoListModel and needs one to be created. Serializing
		 * a post also writes that whole page.
		 */
		private static final long serialVersionUID = 1L;

		private int id;
		private int action;
		private String content;
		private String images;
		private long time;
		private double lat;
		private double lng;
		private double distance;
		private UserInfoModel userInfoModel;
		/**
		 * Set on a share (action 2) to the post being shared. Because it has the same type, a
		 * shared post can itself hold a parent.
		 */
		private ContentList parentContent;
		/**
		 * Two separate lists of InteractList, each null until set; every entry carries its own
		 * action code.
		 */
		private List<InteractList> listInteract_dianzan;
		private List<InteractList> listInteract_pinlun;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getAction() {
			return action;
		}

		public void setAction(int action) {
			this.action = action;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getImages() {
			return images;
		}

		public void setImages(String images) {
			this.images = images;
		}

		public long getTime() {
			return time;
		}

		public void setTime(long time) {
			this.time = time;
		}

		public double getLat() {
			return lat;
		}

		public void setLat(double lat) {
			this.lat = lat;
		}

		public double getLng() {
			return lng;
		}

		public void setLng(double lng) {
			this.lng = lng;
		}

		public double getDistance() {
			return distance;
		}

		public void setDistance(double distance) {
			this.distance = distance;
		}

		public UserInfoModel getUserInfoModel() {
			return userInfoModel;
		}

		public void setUserInfoModel(UserInfoModel userInfoModel) {
			this.userInfoModel = userInfoModel;
		}

		public ContentList getParentContent() {
			return parentContent;
		}

		public void setParentContent(ContentList parentContent) {
			this.parentContent = parentContent;
		}

		public List<InteractList> getListInteract_dianzan() {
			return listInteract_dianzan;
		}

		public void setListInteract_dianzan(List<InteractList> listInteract_dianzan) {
			this.listInteract_dianzan = listInteract_dianzan;
		}

		public List<InteractList> getListInteract_pinlun() {
			return listInteract_pinlun;
		}

		public void setListInteract_pinlun(List<InteractList> listInteract_pinlun) {
			this.listInteract_pinlun = listInteract_pinlun;
		}
	}

	/**
	 * A like (action 0) or comment (action 1) on a post; interactLists are the replies to a comment.
	 */
	public class InteractList implements Serializable, Comparable<InteractList> {

		private static final long serialVersionUID = 1L;

		private int id;
		private int textId;
		private int parentId;
		private int action;
		private String memo;
		private long time;
		private UserInfoModel userInfoModel;
		/**
		 * Replies to this entry, of the same type, so a thread nests to any depth.
		 */
		private List<InteractList> interactLists;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getTextId() {
			return textId;
		}

		public void setTextId(int textId) {
			this.textId = textId;
		}

		public int getParentId() {
			return parentId;
		}

		public void setParentId(int parentId) {
			this.parentId = parentId;
		}

		public int getAction() {
			return action;
		}

		public void setAction(int action) {
			this.action = action;
		}

		public String getMemo() {
			return memo;
		}

		public void setMemo(String memo) {
			this.memo = memo;
		}

		public long getTime() {
			return time;
		}

		public void setTime(long time) {
			this.time = time;
		}

		public UserInfoModel getUserInfoModel() {
			return userInfoModel;
		}

		public void setUserInfoModel(UserInfoModel userInfoModel) {
			this.userInfoModel = userInfoModel;
		}

		public List<InteractList> getInteractLists() {
			return interactLists;
		}

		public void setInteractLists(List<InteractList> interactLists) {
			this.interactLists = interactLists;
		}

		/**
		 * Replies are shown in the order they were given.
		 */
		@Override
		public int compareTo(InteractList another) {
			// Sorts ascending by id. It uses comparisons rather than id - another.id, which could
			// overflow for ids far apart with opposite signs. Example: ids 3 and 7 give -1, so 3
			// sorts first; equal ids give 0.
			return id < another.id ? -1 : (id == another.id ? 0 : 1);
		}
	}
}
