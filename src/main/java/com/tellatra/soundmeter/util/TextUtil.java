/*
 * Picks a comfort label for a decibel value, in Chinese when the default locale's language is
 * Chinese and in English otherwise, and writes it into the given TextView.
 */
package com.tellatra.soundmeter.util;

import android.widget.TextView;

import java.util.Locale;

/**
 * Function:根据分贝的数值划分等级
 */
public class TextUtil {
	public static void setTextView(TextView tx, double dB){
		// Only the language code is compared, so every Chinese region gets the Chinese labels.
		boolean ischinese = Locale.getDefault().getLanguage().equals("zh");
		if(ischinese){
			// Each band excludes its lower bound and includes its upper, so 40 is the first band
			// and 40.5 the second; values at or below 0, or above 100, leave the text unchanged.
			if(0 < dB && dB <= 40){
				tx.setText("安静舒适"); 
			}else if(40 < dB && dB <= 70){
				tx.setText("环境正常"); 
			}else if(70 < dB && dB <= 90){
				tx.setText("能够忍受"); 
			}else if(90 < dB && dB <= 100){
				tx.setText("建议离开"); 
			}
		}else{
			if(0 < dB && dB <= 40){
				tx.setText("Comfortable"); 
			}else if(40 < dB && dB <= 70){
				tx.setText("Normal"); 
			}else if(70 < dB && dB <= 90){
				tx.setText("Sustainable"); 
			}else if(90 < dB && dB <= 100){
				tx.setText("Unbearable"); 
			}
		}
			
	}
}
