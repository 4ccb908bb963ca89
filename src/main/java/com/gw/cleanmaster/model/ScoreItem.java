package com.gw.cleanmaster.model;

/**
 * Plain holder pairing a numeric score with its reason text.
 */
public class ScoreItem {
	public float score;
	public String reason;
}
