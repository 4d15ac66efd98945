/*
 * A home slide of type HOMEPAGE with a name and an ordered list of shortcuts that addShortcut
 * appends to. Its files are looked up under the key homepage with the slide id.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.talrerel.osmose.core.model.enums.home_slides.HomeSlideType;

import app.common.Pair2;

import java.util.ArrayList;
import java.util.List;

public class HomePage extends HomeSlide {
	private final List<HomePageShortcut> shortcuts;
	private final String name;

	public HomePage(long id, long position, String name) {
		super(id, position);
		this.name = name;
		this.shortcuts = new ArrayList<>();
	}

	public void addShortcut(HomePageShortcut shortcut) {
		this.shortcuts.add(shortcut);
	}

	@Override
	public Pair2<String, Long> getFileableInfo() {
		return new Pair2<>("homepage", id());
	}

	/**
	 * Returns the stored list itself, so changes made by the caller show up in this page.
	 */
	public List<HomePageShortcut> getShortcuts() {
		return shortcuts;
	}

	@Override
	public HomeSlideType getType() {
		return HomeSlideType.HOMEPAGE;
	}

	public String name() {
		return this.name;
	}
}
