/*
 * The feedback body, which Gson sends as JSON with content and contact.
 */
package com.app.api

class FeedbackRequest(var content: String = "", var contact: String = "")
