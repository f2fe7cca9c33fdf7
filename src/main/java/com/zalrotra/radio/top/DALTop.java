package com.zalrotra.radio.top;

import java.util.ArrayList;

/**
 * The hit list: its title and the songs of "listplay" in order.
 */
public class DALTop {
	private String title;
	private ArrayList<DALTopListplay> listplay;

	public void setTitle(String title) {
		this.title = title;
	}
	public ArrayList<DALTopListplay> getListplay() {
		return listplay;
	}
	public void setListplay(ArrayList<DALTopListplay> listplay) {
		this.listplay = listplay;
	}
}
