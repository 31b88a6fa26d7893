package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Response: the Graph server's JSON as a graph object, or its
 * error.
 */
public class Response {

	private final GraphObject graphObject;
	private final FacebookRequestError error;

	public Response(JSONObject json) {
		graphObject = new GraphObject(json);
		error = null;
	}

	public Response(FacebookRequestError error) {
		graphObject = null;
		this.error = error;
	}

	public FacebookRequestError getError() {
		return error;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}

	public static class GraphObject {
		private final JSONObject json;

		GraphObject(JSONObject json) {
			this.json = json;
		}

		public JSONObject getInnerJSONObject() {
			return json;
		}
	}
}
