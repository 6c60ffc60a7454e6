package com.selmeno.lingoscroll.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * A shared message: the text and display settings that MainFragment puts under their keys.
 */
@ParseClassName("Message")
public class Message extends ParseObject {
}
