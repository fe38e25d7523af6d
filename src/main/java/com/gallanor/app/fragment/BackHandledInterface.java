/*
 * Lets a BackHandledFragment register itself as the implementer's selected fragment.
 */
package com.gallanor.app.fragment;

public interface BackHandledInterface{


	void setSelectedFragment(BackHandledFragment backHandledFragment);
}
