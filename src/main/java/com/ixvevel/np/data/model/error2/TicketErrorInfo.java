/*
 * Reads an error object from a JSON stream into five string fields, of which only the ticket id
 * has a getter. The class is Java-serializable.
 */
package com.ixvevel.np.data.model.error2;

import android.util.JsonReader;
import android.util.JsonToken;

import com.ixvevel.np.data.model.JsonModel;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;

public class TicketErrorInfo implements JsonModel, Serializable {
	private String	code;
	private String	error;
	private String	city;
	private String	firstName;
	private String	ticketId;

	public String getTicketId() {
		return ticketId;
	}

	@Override
	public TicketErrorInfo readFrom(JsonReader reader) throws IOException, ParseException {
		reader.beginObject();
		while (reader.hasNext()) {
			final String key = reader.nextName();
			// A JSON null skips the value and leaves the field unchanged, so a null "ticketId"
			// keeps whatever an earlier read set.
			if (reader.peek() == JsonToken.NULL) {
				reader.skipValue();
				continue;
			}
			switch (key) {
				case "code":
					code = reader.nextString();
					break;
				case "ticketId":
					ticketId = reader.nextString();
					break;
				case "error":
					error = reader.nextString();
					break;
				case "city":
					city = reader.nextString();
					break;
				case "firstName":
					firstName = reader.nextString();
					break;
				// Unknown keys are skipped whatever their type. A known key holding an object or
				// array makes nextString throw.
				default:
					reader.skipValue();
					break;
			}
		}
		reader.endObject();
		return this;
	}
}
