/*
 * Callback through which the input page asks its host to switch the pager to page i.
 */
package com.zallabex.phone.User.lnvitationCode;

interface InputCodeFramentDelegate {
	void selectIndex(int i);
}
