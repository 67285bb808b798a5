/*
 * Stores the fields of a verify response in a private preferences file and reads them back one at
 * a time, each value passed through Helper.encrypt with its own preference key as the key
 * argument. saveData, clear and getData each reopen the same file named by DSF, which is the only
 * state they share. Values are written only when the app's product code matches ONEHAND.
 */
package com.lanveno.vservice.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanveno.common.AppEnvironment;
import com.lanveno.common.channel.protocol.MsgBody;
import com.lanveno.vservice.Helper;
import com.lanveno.vservice.ProductType;

public class DataSecurity {
	private static final String DSF = "vkei2";
	
	private final AppEnvironment mApp;
	
	public DataSecurity(AppEnvironment appEnvironment) {
		mApp = appEnvironment;
	}

	/**
	 * For any other product code the editor commits with no changes, so values stored earlier stay
	 * as they were.
	 */
	public void saveData(MsgBody.VerifyRsp msg) {
		final SharedPreferences prefs = mApp.getContext().getSharedPreferences(DSF,
				Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();
		
		final String productCode = mApp.getProductCode();
		if (ProductType.ONEHAND.getProductCode().equals(productCode)) {
			// Each key is used both as the preference name and as the cipher key, so getData must
			// be called with that same string to get the value back.
			editor.putString("acc", encryptValue("acc", msg.acc));
			editor.putString("aci", encryptValue("aci", msg.aci));
			editor.putString("accn", encryptValue("accn", msg.accn));
			editor.putString("apss", encryptValue("apss", msg.apss));
			editor.putString("gcr", encryptValue("gcr", msg.gcr));
			editor.putString("paccr", encryptValue("paccr", msg.paccr));
			editor.putString("as", encryptValue("as", msg.as));
			editor.putString("plcilcccn", encryptValue("plcilcccn", msg.plcilcccn));
			editor.putString("sbc", encryptValue("sbc", msg.sbc));
			editor.putString("paci", encryptValue("paci", msg.paci));
			editor.putString("i", encryptValue("i", msg.i));
			editor.putString("ps", encryptValue("ps", msg.ps));
			editor.putString("pe", encryptValue("pe", msg.pe));
			editor.putString("pjlszaci", encryptValue("pjlszaci", msg.pjlszaci));
			editor.putString("pjlsiaci", encryptValue("pjlsiaci", msg.pjlsiaci));
			editor.putString("sc", encryptValue("sc", msg.sc));
			editor.putString("plccnaci", encryptValue("plccnaci", msg.plccnaci));
			editor.putString("pjlsjls", encryptValue("pjlsjls", msg.pjlsjls));
			editor.putString("gi", encryptValue("gi", msg.gi));
			editor.putString("paccrjls", encryptValue("paccrjls", msg.paccrjls));
			editor.putString("asr", encryptValue("asr", msg.asr));
			editor.putString("cvms", encryptValue("cvms", msg.cvms));
			editor.putString("csaes", encryptValue("csaes", msg.csaes));
			editor.putString("csaeh", encryptValue("csaeh", msg.csaeh));
			editor.putString("csaeheoohs", encryptValue("csaeheoohs", msg.csaeheoohs));
			editor.putString("fh", encryptValue("fh", msg.fh));
			editor.putString("lhm", encryptValue("lhm", msg.lhm));
			editor.putString("acmftssw", encryptValue("acmftssw", msg.acmftssw));
			editor.putString("wpv", encryptValue("wpv", msg.wpv));
		}
		
		// commit writes synchronously on the calling thread.
		editor.commit();
	}
	
	public void clear() {
		final SharedPreferences prefs = mApp.getContext().getSharedPreferences(DSF, Context.MODE_PRIVATE);
		// Removes every entry in the file, not only the ones saveData writes.
		prefs.edit().clear().commit();
	}
	
	public String getData(String key) {
		final SharedPreferences prefs = mApp.getContext().getSharedPreferences(DSF, Context.MODE_PRIVATE);
		String value = prefs.getString(key, null);
		// A missing key returns null without calling decrypt.
		return value != null ? decryptValue(key, value) : null;
	}

	private String encryptValue(String skey, String value) {
		return Helper.encrypt(skey, value);
	}
	
	private String decryptValue(String skey, final String value) {
		return Helper.decrypt(skey, value);
	}
}
