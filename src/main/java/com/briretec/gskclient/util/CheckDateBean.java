/*
 * Mutable holder for the action fields and the per-Data attribute maps that CheckHandler gathers
 * while parsing, with no logic beyond its accessors.
 */
package com.briretec.gskclient.util;

import java.util.List;
import java.util.Map;

public class CheckDateBean {
	/**
	 * Capitalized fields are still reached through standard bean accessors such as getName and
	 * setName.
	 */
	String Name; //action Name
	/**
	 * Holds one attribute map for each closed Data element, in document order.
	 */
	List<Map<String, String>> ListDates;
	/**
	 * CheckHandler never writes checkflag or message, so after parsing they stay false and null
	 * unless set elsewhere.
	 */
	boolean checkflag;
	String message;
	String actor;
	String MainAction;
	/**
	 * Once this is non-empty, CheckHandler treats later attributes as Actor, ToCorpID, ActDate,
	 * CorpOrderID and Code.
	 */
	String id;
	String corpOrderID;
	String toCorpID;
	String actDate;
	String comment;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCorpOrderID() {
		return corpOrderID;
	}

	public void setCorpOrderID(String corpOrderID) {
		this.corpOrderID = corpOrderID;
	}

	public String getToCorpID() {
		return toCorpID;
	}

	public void setToCorpID(String toCorpID) {
		this.toCorpID = toCorpID;
	}

	public String getActDate() {
		return actDate;
	}

	public void setActDate(String actDate) {
		this.actDate = actDate;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isCheckflag() {
		return checkflag;
	}

	public void setCheckflag(boolean checkflag) {
		this.checkflag = checkflag;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getMainAction() {
		return MainAction;
	}

	public void setMainAction(String mainAction) {
		MainAction = mainAction;
	}

	/**
	 * Returns the stored list itself, so changes the caller makes show through the bean.
	 */
	public List<Map<String, String>> getListDates() {
		return ListDates;
	}

	public void setListDates(List<Map<String, String>> listDates) {
		ListDates = listDates;
	}

	public String getActor() {
		return actor;
	}

	public void setActor(String actor) {
		this.actor = actor;
	}
}
