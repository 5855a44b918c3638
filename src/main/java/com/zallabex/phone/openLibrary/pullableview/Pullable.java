package com.zallabex.phone.openLibrary.pullableview;

/**
 * 可以下拉和上拉的接口
 */
public interface Pullable
{
	/**
	 * 判断是否可以下拉，如果不需要下拉功能可以直接return false
	 * 
	 * @return true如果View可以被下拉,否则 false.
	 */
	boolean canPullDown();

	/**
	 * 判断View是否可以上拉，如果不需要上拉功能可以直接return false
	 * 
	 * @return true如果View可以上拉, 否则false.
	 */
	boolean canPullUp();

}
