/*
 * Background job that downloads one shop's deals, turns each JSON element into a Groupon, and
 * replaces that shop's stored rows with the new ones before telling observers. It takes no
 * callback: observers learn the outcome from the event and read the list back through
 * getGrouponList. Any exception, whether from encoding, JSON or the database, ends in the
 * server-error event.
 */
package com.velroto.superyellowpage.req;

import android.content.Context;
import android.text.TextUtils;

import com.pelnerix.android.common.http.NetUtils;
import com.pelnerix.android.common.http.RequestVo;
import com.pelnerix.android.common.job.AsyncJob;
import com.pelnerix.android.common.utils.Logger;
import com.velroto.superyellowpage.db.dao.GrouponDao;
import com.velroto.superyellowpage.modelbean.Groupon;
import com.velroto.superyellowpage.utils.Constant;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches a shop's group-buy deals (GET APP_HOST/groupon/?shop_id=, a JSON array) and stores them
 * in place of the old ones. Notifies 91 with them, 95 without a network or 92 when the service
 * gives nothing.
 */
public class ShopCustomGrouponlineReq extends AsyncJob {
	private static final String TAG = ShopCustomGrouponlineReq.class.getSimpleName();
	private Context context;
	private String shopId;
	private List<Groupon> grouponList;

	public ShopCustomGrouponlineReq(Context context, String shopId) {
		super();
		this.context = context;
		this.shopId = shopId;
	}

	@Override
	public void run() {
		if (!NetUtils.hasNetwork(context)) {
			notifyObserver(Constant.NETWORK_NOT_AVAILABLE, this);
			return;
		}
		RequestVo vo = new RequestVo();
		vo.context = context;
		try {
			// The shop id is URL-encoded so characters such as & or spaces cannot break the query
			// string; a null shopId makes encode throw, which ends in the server-error event.
			vo.requestUrl = Constant.APP_HOST + "groupon/?shop_id=" + URLEncoder.encode(shopId, "UTF-8")
					+ "&apikey=" + Constant.API_KEY;
			String json = NetUtils.get(vo);
			if (!TextUtils.isEmpty(json)) {
				JSONArray array = new JSONArray(json);
				List<Groupon> list = new ArrayList<Groupon>();
				// getJSONObject throws on an element that is not an object, so one bad element
				// fails the whole reply before anything is stored.
				for (int i = 0; i < array.length(); i++) {
					list.add(parse(array.getJSONObject(i)));
				}
				GrouponDao dao = new GrouponDao(context);
				// Deleting before inserting makes the stored set match the reply exactly; an empty
				// array leaves the shop with no rows.
				dao.delete("shop_id = ?", new String[]{shopId});
				for (Groupon groupon : list) {
					dao.insert(groupon, shopId);
				}
				grouponList = list;
				notifyObserver(Constant.REQUEST_SERVER_SUCCESS, this);
				return;
			}
		} catch (Exception e) {
			Logger.e(TAG, e);
		}
		notifyObserver(Constant.REQUEST_SERVER_ERROR, this);
	}

	/**
	 * Missing keys fall back to the org.json defaults, false for the flags and zero for the
	 * numbers, so a sparse object still yields a Groupon instead of an error.
	 */
	private static Groupon parse(JSONObject o) {
		Groupon g = new Groupon();
		g.setId(o.optString("id"));
		g.setTitle(o.optString("title"));
		g.setShortTitle(o.optString("shortTitle"));
		g.setUrl(o.optString("url"));
		g.setWapUrl(o.optString("wapUrl"));
		g.setDetail(o.optString("detail"));
		g.setCity(o.optString("city"));
		g.setSource(o.optString("source"));
		g.setCategory(o.optString("category"));
		g.setSubCategory(o.optString("subCategory"));
		g.setLogo(o.optString("logo"));
		g.setSoldOut(o.optBoolean("soldOut"));
		g.setRefund(o.optBoolean("refund"));
		g.setReservation(o.optBoolean("reservation"));
		g.setRebate(o.optDouble("rebate", 0));
		g.setPrice(o.optDouble("price", 0));
		g.setValue(o.optDouble("value", 0));
		g.setStartTime(o.optLong("startTime"));
		g.setEndTime(o.optLong("endTime"));
		g.setBought(o.optInt("bought"));
		return g;
	}

	public List<Groupon> getGrouponList() {
		return grouponList;
	}
}
