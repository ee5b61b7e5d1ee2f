/*
 * Carries a payment message's name, rules and content. They are filled either from a JSON object
 * via parse or from a Parcel via CREATOR, and written to a Parcel in that same order.
 */
package cn.dradaria.paycomponent.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonParser;

public class PayMessage extends JsonParser implements Parcelable {
	private String name;
	private String rules;
	private String content;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int i) {
		// Parcel fields are positional, so this write order must match the read order in
		// createFromParcel.
		dest.writeString(name);
		dest.writeString(rules);
		dest.writeString(content);
	}

	public static final Parcelable.Creator<PayMessage> CREATOR = new Parcelable.Creator<PayMessage>() {
		@Override
		public PayMessage createFromParcel(Parcel source) {
			PayMessage message = new PayMessage();
			message.setName(source.readString());
			message.setRules(source.readString());
			message.setContent(source.readString());
			return message;
		}

		@Override
		public PayMessage[] newArray(int size) {
			return new PayMessage[size];
		}
	};

	public String getRules() {
		return rules;
	}

	public void setRules(String rules) {
		this.rules = rules;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public void parse(JSONObject jsonObject) throws JSONException {
		setName(jsonObject.getString("name"));
		setRules(jsonObject.getString("rules"));
		setContent(jsonObject.getString("content"));
	}
}
