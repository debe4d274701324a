/*
 * Callback interface that reports a swipe as one of four Direcations values.
 */
package com.hs8090.utils.utils;

/**
 * 手势监听接口
 * 
 */
public interface GestureListener
{
	/**
	 * 手势回调
	 * @param direction
	 */
	public void gesture(Direcations direction);
	
	public enum Direcations
	{
		UP,DOWN,LEFT,RIGHT
	}
}
