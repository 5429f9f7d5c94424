/*
 * Keeps trade categories in memory and copies them to and from the local database through
 * AccessDatabase. getTradeById, loadLocalTrade, saveLocalTrade and reset all work on list, while
 * all_tradelist is only exposed by its getter.
 */
package com.welrivo.carduola.model;

import com.welrivo.carduola.common.AccessDatabase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class Trade implements Serializable
{
	private static final long serialVersionUID = 3581164724012713669L;
	private ArrayList<TradeCategory> list = new ArrayList<TradeCategory>();
	private ArrayList<TradeCategory> all_tradelist = new ArrayList<TradeCategory>();

	public ArrayList<TradeCategory> getTradeCategoryList()
	{
		return list;

	}
	
	public ArrayList<TradeCategory> getAllTradeList()
	{
		return all_tradelist;

	}

	/**
	 * Linear search by guid over list; returns null when no category matches.
	 */
	public TradeCategory getTradeById(String tradeGuid) {
		Iterator<TradeCategory> iterator = this.list.iterator();
		TradeCategory t;
		while (iterator.hasNext()) {
			t = iterator.next();
			if (t.getTradeGuid().equals(tradeGuid)) {
				return t;
			}
		}
		return null;
	}

	/**
	 * Calls reset first so loading replaces the list instead of adding to it; each stored object
	 * is cast to TradeCategory.
	 */
	public void loadLocalTrade() {
		this.reset();
		List<Object> tradelist = new ArrayList<Object>(AccessDatabase.getAccessDatabase().queryAllObject(TradeCategory.class));
		Iterator<Object> it = tradelist.iterator();
		while (it.hasNext()) {
			TradeCategory trade = (TradeCategory) it.next();
			this.list.add(trade);
		}
	}

	/**
	 * Deletes the TradeCategory table before saving, then copies list into an Object list because
	 * saveObjectList takes that type.
	 */
	public void saveLocalTrade() {
		AccessDatabase db = AccessDatabase.getAccessDatabase();
		db.deleteTable(TradeCategory.class);

		ArrayList<Object> objlist = new ArrayList<Object>();
		Iterator<TradeCategory> it = this.list.iterator();
		while (it.hasNext()) {
			objlist.add(it.next());
		}
		db.saveObjectList(objlist);
	}

	/**
	 * Clears only list; all_tradelist keeps its entries.
	 */
	public void reset() {
		list.clear();
	}

}
