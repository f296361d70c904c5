/*
 * Holds the string keys used for intents and preferences, the name parts for cached record files,
 * and the web service endpoint addresses the app calls.
 */
package com.cyneza.geo.utils;

public class Constants {
	public static final String SERIES_NAME = "series_name";
	public static final String RECORD_CACHE_DIR = "records";
	/**
	 * A record file name is built from this prefix plus one of the suffixes below, which choose
	 * AMR or MP3 audio.
	 */
	public static final String RECORD_CACHE_FILE = "fly_sound_";
	public static final String RECORD_AMR_SUFFIX = ".amr";
	public static final String RECORD_MP3_SUFFIX = ".mp3";
	public static final String WEB_VIEW_URL = "web_view_url";
	public static final String WEB_VIEW_TITLE = "web_view_title";
	
	/**
	 * Base for most endpoints below. Endpoints ending in "?" take their query parameters appended
	 * directly after it.
	 */
	public static final String GEO_BASE_URL = "https://api01.learning.example/api/";

	/**
	 * Every EasyEnglish endpoint here ends in "?" and so needs query parameters added.
	 */
	public static final String URL_EASYENGLISH_CLASSES = GEO_BASE_URL + "EasyEnglish/class-by-channel?";
	public static final String URL_GAME_RULES = GEO_BASE_URL + "EasyEnglish/rules-by-bookid?";
	public static final String URL_LESSON = GEO_BASE_URL + "EasyEnglish/class-by-cid?";
	public static final String URL_EASYENGLISH_CATEGORY = GEO_BASE_URL + "EasyEnglish/easy-english-category?";
	public static final String URL_LESSONS = GEO_BASE_URL + "EasyEnglish/lessons-by-seriesid?";
	
	public static final String URL_BOOKS = GEO_BASE_URL + "EasyEnglish/rules-by-bookid?";
	
	public static final String URL_GEO_COUNT = GEO_BASE_URL + "Common/CountGEO?";
	
	public static final String URL_MP3_BOOKS = GEO_BASE_URL + "MP3/mp3-book-list?";
	/**
	 * Unlike the other MP3 endpoints, this one has no trailing "?".
	 */
	public static final String URL_MP3_SERIES = GEO_BASE_URL + "MP3/mp3series";
	public static final String URL_MP3_TRACKS = GEO_BASE_URL + "MP3/tracks-by-bookId?";
	
	// Login
	public static final String URL_LOGIN = "https://auth.test.learning.example/api/login";
	/**
	 * A key for the logout state, kept beside the login endpoint.
	 */
	public static final String KEY_LOGOUT = "login_out";
	
	// Homework
	public static final String URL_FINISHED_HOMEWORK = GEO_BASE_URL + "Homework/finished";
	/**
	 * The do-homework, detail and question endpoints end in "?" for parameters, while the finished
	 * and unfinished list endpoints do not.
	 */
	public static final String URL_DO_HOMEWORK = GEO_BASE_URL + "Homework/do-homework?";
	public static final String URL_UNFINISHED_HOMEWORK = GEO_BASE_URL + "Homework/unfinished"; 
	public static final String URL_FINISHED_DETAIL = GEO_BASE_URL + "Homework/finished-detail?";
	public static final String URL_UNFINISHED_DETAIL = GEO_BASE_URL + "Homework/unfinished-detail?";
	public static final String URL_UNFINISHED_QUESTIONS = GEO_BASE_URL + "Homework/question?";
	/**
	 * Keys for passing a homework id and its type between screens.
	 */
	public static final String KEY_HOMEWORK_ID = "homeworkId";
	public static final String KEY_HOMEWORK_TYPE = "type";
	public static final String HOMEWORK_FINISHED = "homework_finished";
	
	// Question survey
	public static final String QUESTION_SURVEY = "https://survey.learning.example/se/questionnaire001.htm";
}
