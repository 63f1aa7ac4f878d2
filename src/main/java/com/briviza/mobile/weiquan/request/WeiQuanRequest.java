/*
 * Builds the HTTP requests this app sends to its server, one nested class per server call, all on
 * the Volley request types. Each class keeps its constructor arguments in fields. When create() is
 * called, it turns them into a new Request<String>, getting the URL from a static Config method
 * and the listener from the inherited useInterfaceListener(). Most calls carry all their data in
 * the URL. A few are POSTs that also add form parameters, and two are multipart uploads that send
 * files and decode the response body themselves. The classes share no state, and the only order of
 * use is constructor first, then create().
 */
package com.briviza.mobile.weiquan.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.core.RequestInterface;
import com.android.volley.request.MultiPartRequest;
import com.android.volley.request.StringRequest;
import com.briviza.mobile.weiquan.bean.Result;
import com.briviza.mobile.weiquan.constants.Config;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A plain holder whose nested classes are static, so each can be built without an outer instance.
 * Nothing in this file adds a built request to a queue. The caller takes the Request<String> that
 * create() returns and sends it.
 */
public class WeiQuanRequest {

  /**
   * Takes no arguments, so every instance builds the same request from Config.getGlobalUrl().
   */
  public static class GetGlobalRequest extends RequestInterface<String, Result> {

    public GetGlobalRequest() {
    }

    /**
     * Each call builds a new StringRequest, and no field is ever reassigned after the constructor,
     * so calling create() twice gives two equivalent requests.
     */
    @Override public Request<String> create() {
      return new StringRequest(Config.getGlobalUrl(), useInterfaceListener());
    }
  }

  public static class GetSuggestRequest extends RequestInterface<String, Result> {

    private String word;
    private String tag;

    /**
     * Note the order: tag comes first, then word. Both are Strings, so swapping them still
     * compiles but puts the tag text into the search URL.
     */
    public GetSuggestRequest(String tag, String word) {
      this.tag = tag;
      this.word = word;
    }

    @Override public Request<String> create() {
      // setTag returns the request, which is what lets setCacheExpireTime be chained onto it. The
      // tag is the caller's label for this request, so requests that share it can be handled
      // together by tag. The cache expiry is set to five minutes, the only cache setting in this
      // file, so the same word asked again within that window may be answered from cache.
      return new StringRequest(Config.getSearchWordUrl(word), useInterfaceListener()).setTag(
          tag).setCacheExpireTime(TimeUnit.MINUTES, 5);
    }
  }

  public static class AddSuggestRequest extends RequestInterface<String, Result> {

    private String word;
    private String match;

    /**
     * word and match are passed to Config.addSearchWordUrl in that order. The request has no body,
     * so both values reach the server only through the URL.
     */
    public AddSuggestRequest(String word, String match) {
      this.word = word;
      this.match = match;
    }

    @Override public Request<String> create() {
      return new StringRequest(Config.addSearchWordUrl(word, match), useInterfaceListener());
    }
  }

  public static class CheckUpdateRequest extends RequestInterface<String, Result> {

    public CheckUpdateRequest() {
    }

    /**
     * Takes no arguments; the whole request is defined by Config.getCheckUpdateUrl().
     */
    @Override public Request<String> create() {
      return new StringRequest(Config.getCheckUpdateUrl(), useInterfaceListener());
    }
  }

  public static class QuanCodeRequest extends RequestInterface<String, Result> {

    private String mobile;
    private boolean type;

    /**
     * The boolean type is passed unchanged to Config.getSendCodeUrl, which alone decides how true
     * and false show up in the URL.
     */
    public QuanCodeRequest(String mobile, boolean type) {
      this.mobile = mobile;
      this.type = type;
    }

    @Override public Request<String> create() {
      return new StringRequest(Config.getSendCodeUrl(mobile, type), useInterfaceListener());
    }
  }

  public static class QuanTestCodeRequest extends RequestInterface<String, Result> {

    private String mobile;
    private String sign_key;

    public QuanTestCodeRequest(String mobile, String sign_key) {
      this.mobile = mobile;
      this.sign_key = sign_key;
    }

    /**
     * sign_key travels with mobile only as arguments to the URL builder; no body is attached.
     */
    @Override public Request<String> create() {
      return new StringRequest(Config.getTestCodeUrl(mobile, sign_key), useInterfaceListener());
    }
  }

  public static class QuanRegisterRequest extends RequestInterface<String, Result> {

    private String user_name;
    private String user_pass;
    private String nick_name;

    public QuanRegisterRequest(String user_name, String user_pass, String nick_name) {
      this.user_name = user_name;
      this.user_pass = user_pass;
      this.nick_name = nick_name;
    }

    /**
     * A POST whose URL is built from all three values. The same three values are also added below
     * as form parameters, so the server receives each in both places.
     */
    @Override public Request<String> create() {
      Request<String> stringRequest =
          new StringRequest(Request.Method.POST, Config.getRegisterUrl(user_name, user_pass, nick_name),
              useInterfaceListener());
      // The form keys are the names the server sees. Renaming a key changes the request even
      // though the URL stays the same.
      stringRequest.addParams("user_name", user_name);
      stringRequest.addParams("user_pass", user_pass);
      stringRequest.addParams("nick_name", nick_name);
      return stringRequest;
    }
  }

  public static class QuanResetRequest extends RequestInterface<String, Result> {

    private String user_name;
    private String user_pass;
    private String sign_key;

    /**
     * The parameter order is user_name, sign_key, user_pass, while the fields list user_pass
     * before sign_key. Callers must follow the constructor order, because both are Strings and a
     * swap compiles without warning.
     */
    public QuanResetRequest(String user_name, String sign_key, String user_pass) {
      this.user_name = user_name;
      this.user_pass = user_pass;
      this.sign_key = sign_key;
    }

    @Override public Request<String> create() {
      Request<String> stringRequest =
          new StringRequest(Request.Method.POST, Config.getResetPassUrl(user_name, sign_key, user_pass),
              useInterfaceListener());
      // Only the new password goes into the body. user_name and sign_key reach the server only
      // through the URL built by getResetPassUrl.
      stringRequest.addParams("user_pass", user_pass);
      return stringRequest;
    }
  }

  public static class LoginRequest extends RequestInterface<String, Result> {

    /**
     * These fields have no modifier, so they have package access. Other classes in the package can
     * read or replace them before create() is called.
     */
    String mobile;
    String password;

    public LoginRequest(String mobile, String password) {
      this.mobile = mobile;
      this.password = password;
    }

    @Override public Request<String> create() {
      Request<String> stringRequest =
          new StringRequest(Request.Method.POST, Config.getLoginUrl(mobile, password),
              useInterfaceListener());
      // The mobile number is sent under the key user_name and the password under user_pass, the
      // same keys the registration request uses.
      stringRequest.addParams("user_name", mobile);
      stringRequest.addParams("user_pass", password);
      return stringRequest;
    }
  }

  public static class QuanTypeRequest extends RequestInterface<String, Result> {

    public QuanTypeRequest() {

    }

    /**
     * Takes no arguments; the URL comes entirely from Config.getQuanTypeUrl().
     */
    @Override public Request<String> create() {
      return new StringRequest(Config.getQuanTypeUrl(), useInterfaceListener());
    }
  }

  public static class QuanListRequest extends RequestInterface<String, Result> {

    private String user_id;
    private String tag_id;
    private String page;

    /**
     * page is a String and is neither checked nor converted. Whatever text the caller passes, for
     * example "2", goes as is to Config.getQuanListUrl along with user_id and tag_id.
     */
    public QuanListRequest(String user_id, String tag_id, String page) {
      this.user_id = user_id;
      this.tag_id = tag_id;
      this.page = page;
    }

    @Override public Request<String> create() {
      return new StringRequest(Config.getQuanListUrl(user_id, tag_id, page), useInterfaceListener());
    }
  }

  public static class QuanInfoRequest extends RequestInterface<String, Result> {

    private String user_id;
    private String quan_id;

    public QuanInfoRequest(String user_id, String quan_id) {
      this.user_id = user_id;
      this.quan_id = quan_id;
    }

    @Override public Request<String> create() {
      return new StringRequest(Config.getQuanInfoUrl(user_id, quan_id), useInterfaceListener());
    }
  }

  public static class QuanItemsRequest extends RequestInterface<String, Result> {

    private String user_id;
    private String quan_id;
    private String page;
    private String tag_id;
    private String search_key;

    /**
     * All five parameters are Strings, so their order is the only guard. search_key is last, after
     * tag_id, and create() forwards them to getQuanItemsUrl in this same order.
     */
    public QuanItemsRequest(String user_id, String quan_id, String page, String tag_id,
        String search_key) {
      this.user_id = user_id;
      this.quan_id = quan_id;
      this.page = page;
      this.tag_id = tag_id;
      this.search_key = search_key;
    }

    @Override public Request<String> create() {
      return new StringRequest(
          Config.getQuanItemsUrl(user_id, quan_id, page, tag_id, search_key),
          useInterfaceListener());
    }
  }

  public static class QuanCommentRequest extends RequestInterface<String, Result> {

    private String user_id;
    private String quan_id;
    private String say_id;
    private String page;

    public QuanCommentRequest(String user_id, String quan_id, String say_id, String page) {
      this.user_id = user_id;
      this.quan_id = quan_id;
      this.say_id = say_id;
      this.page = page;
    }

    /**
     * Adds say_id and page to the user and quan ids. The four values go to
     * Config.getQuanCommentUrl in constructor order.
     */
    @Override public Request<String> create() {
      return new StringRequest(Config.getQuanCommentUrl(user_id, quan_id, say_id, page),
          useInterfaceListener());
    }
  }

  public static class QuanDetailRequest extends RequestInterface<String, Result> {

    private String user_id;
    private String quan_id;
    private String say_id;

    public QuanDetailRequest(String user_id, String quan_id, String say_id) {
      this.user_id = user_id;
      this.quan_id = quan_id;
      this.say_id = say_id;
    }

    /**
     * Uses the same three ids as the comment list but no page, and sends them to a different URL
     * builder.
     */
    @Override public Request<String> create() {
      return new StringRequest(Config.getQuanDetailUrl(user_id, quan_id, say_id),
          useInterfaceListener());
    }
  }

  public static class AddCommentRequest extends RequestInterface<String, Result> {

    private String user_id;
    private String quan_id;
    private String say_id;
    private String pid;
    private String msg_user_id;
    private String text;

    public AddCommentRequest(String user_id, String quan_id, String say_id, String pid,
        String msg_user_id, String text) {
      this.user_id = user_id;
      this.quan_id = quan_id;
      this.say_id = say_id;
      this.pid = pid;
      this.msg_user_id = msg_user_id;
      this.text = text;
    }

    /**
     * A POST whose URL is built from all six values. Only text is also added as a form parameter,
     * so pid and msg_user_id reach the server only through the URL.
     */
    @Override public Request<String> create() {
      Request<String> stringRequest =
          new StringRequest(Request.Method.POST,
              Config.addQuanCommentUrl(user_id, quan_id, say_id, pid, msg_user_id, text),
              useInterfaceListener());
      stringRequest.addParams("text", text);
      return stringRequest;
    }
  }

  public static class AddQuanLikeRequest extends RequestInterface<String, Result> {

    private String user_id;
    private String quan_id;
    private String say_id;
    private String msg_user_id;

    public AddQuanLikeRequest(String user_id, String quan_id, String say_id, String msg_user_id) {
      this.user_id = user_id;
      this.quan_id = quan_id;
      this.say_id = say_id;
      this.msg_user_id = msg_user_id;
    }

    /**
     * Unlike DelQuanLikeRequest, this call also forwards msg_user_id to the URL builder.
     */
    @Override public Request<String> create() {
      return new StringRequest(Config.addQuanLikeUrl(user_id, quan_id, say_id, msg_user_id),
          useInterfaceListener());
    }
  }

  public static class DelQuanLikeRequest extends RequestInterface<String, Result> {

    private String user_id;
    private String quan_id;
    private String say_id;

    public DelQuanLikeRequest(String user_id, String quan_id, String say_id) {
      this.user_id = user_id;
      this.quan_id = quan_id;
      this.say_id = say_id;
    }

    /**
     * Takes the same three ids as DelQuanDetailRequest. The two differ only in which Config method
     * builds the URL.
     */
    @Override public Request<String> create() {
      return new StringRequest(Config.deleteQuanLikeUrl(user_id, quan_id, say_id),
          useInterfaceListener());
    }
  }

  public static class DelQuanDetailRequest extends RequestInterface<String, Result> {

    private String user_id;
    private String quan_id;
    private String say_id;

    public DelQuanDetailRequest(String user_id, String quan_id, String say_id) {
      this.user_id = user_id;
      this.quan_id = quan_id;
      this.say_id = say_id;
    }

    @Override public Request<String> create() {
      return new StringRequest(Config.deleteQuanDetailUrl(user_id, quan_id, say_id),
          useInterfaceListener());
    }
  }

  public static class GetUserSayRequest extends RequestInterface<String, Result> {

    private String user_id;
    private String friend_user_id;
    private String page;

    public GetUserSayRequest(String user_id, String friend_user_id, String page) {
      this.user_id = user_id;
      this.friend_user_id = friend_user_id;
      this.page = page;
    }

    /**
     * friend_user_id sits between user_id and page and goes to getUserSayListUrl in that order.
     */
    @Override public Request<String> create() {
      return new StringRequest(Config.getUserSayListUrl(user_id, friend_user_id, page),
          useInterfaceListener());
    }
  }

  public static class AddUserNoticeRequest extends RequestInterface<String, Result> {

    private String user_id;
    private String quan_id;

    public AddUserNoticeRequest(String user_id, String quan_id) {
      this.user_id = user_id;
      this.quan_id = quan_id;
    }

    @Override public Request<String> create() {
      // This add call and DelUserNoticeRequest take the same pair of ids and differ only in their
      // URL builder.
      return new StringRequest(Config.addQuanNoticeUrl(user_id, quan_id), useInterfaceListener());
    }
  }

  public static class DelUserNoticeRequest extends RequestInterface<String, Result> {

    private String user_id;
    private String quan_id;

    public DelUserNoticeRequest(String user_id, String quan_id) {
      this.user_id = user_id;
      this.quan_id = quan_id;
    }

    @Override public Request<String> create() {
      return new StringRequest(Config.deleteQuanNoticeUrl(user_id, quan_id), useInterfaceListener());
    }
  }

  public static class GetMessageRequest extends RequestInterface<String, Result> {

    private String user_id;
    private String page;

    public GetMessageRequest(String user_id, String page) {
      this.user_id = user_id;
      this.page = page;
    }

    @Override public Request<String> create() {
      // Pages through results with a String page passed to the URL builder without any check.
      return new StringRequest(Config.getMessageUrl(user_id, page), useInterfaceListener());
    }
  }

  public static class GetLetterListRequest extends RequestInterface<String, Result> {

    private String user_id;
    private String friend_user_id;
    private boolean isBottom;
    private String min_id;

    /**
     * The fields are assigned in a different order from the parameters. This does not matter
     * because each assignment is independent, but callers must pass the arguments in the parameter
     * order shown.
     */
    public GetLetterListRequest(String user_id, String friend_user_id, boolean isBottom,
        String min_id) {
      this.min_id = min_id;
      this.user_id = user_id;
      this.isBottom = isBottom;
      this.friend_user_id = friend_user_id;
    }

    @Override public Request<String> create() {
      // isBottom and min_id are passed unchanged to Config.getLetterListUrl, which alone decides
      // how they appear in the URL.
      return new StringRequest(
          Config.getLetterListUrl(user_id, friend_user_id, isBottom, min_id),
          useInterfaceListener());
    }
  }

  public static class GetNoticeRequest extends RequestInterface<String, Result> {

    private String user_id;
    private boolean isBottom;
    private String min_id;

    public GetNoticeRequest(String user_id, boolean isBottom, String min_id) {
      this.user_id = user_id;
      this.isBottom = isBottom;
      this.min_id = min_id;
    }

    /**
     * Same isBottom and min_id pair as the letter list, without a friend id.
     */
    @Override public Request<String> create() {
      return new StringRequest(Config.getNoticeUrl(user_id, isBottom, min_id),
          useInterfaceListener());
    }
  }

  public static class GetMsgCountRequest extends RequestInterface<String, Result> {

    private String user_id;

    public GetMsgCountRequest(String user_id) {
      this.user_id = user_id;
    }

    @Override public Request<String> create() {
      // Needs only user_id, which is passed straight to Config.getMsgCountUrl.
      return new StringRequest(Config.getMsgCountUrl(user_id), useInterfaceListener());
    }
  }

  public static class PostUserSayRequest extends RequestInterface<String, Result> {

    /**
     * Holds the list the caller passed in, not a copy. Changes the caller makes to that list
     * before create() runs show up in the upload.
     */
    private List<String> mFileUploads;
    private String pid;
    private String user_id;
    private String quan_id;
    private String tags;
    private String text;
    private String title;

    /**
     * The parameter order is pid, user_id, quan_id, title, tags, text. The URL builder receives
     * pid, user_id, quan_id, tags, text, so title reaches the server only as a multipart field.
     */
    public PostUserSayRequest(String pid, String user_id, String quan_id, String title, String tags,
        String text, List<String> fileUploads) {
      this.pid = pid;
      this.tags = tags;
      this.user_id = user_id;
      this.quan_id = quan_id;
      this.mFileUploads = fileUploads;
      this.text = text;
      this.title = title;
    }

    @Override public Request<String> create() {
      // An anonymous subclass, because MultiPartRequest is given no parser here. The override
      // below turns the raw response bytes into the String the listener expects.
      MultiPartRequest<String> stringRequest =
          new MultiPartRequest<String>(Request.Method.POST,
              Config.postQuanSayUrl(pid, user_id, quan_id, tags, text), useInterfaceListener()) {
            @Override protected Response<String> parseNetworkResponse(
                NetworkResponse response) {
              String parsed;
              try {
                // Decodes the body with the charset carried on the response. If Java does not
                // support that charset name, the fallback below decodes with the platform default
                // charset instead of failing the request.
                parsed = new String(response.data, response.charset);
              } catch (UnsupportedEncodingException e) {
                parsed = new String(response.data);
              }
              // Wraps the decoded text together with the response as a successful result for the
              // listener from useInterfaceListener().
              return Response.success(parsed, response);
            }
          };
      // text is sent twice, once in the URL via postQuanSayUrl and once here as a multipart field;
      // title is sent only here.
      stringRequest.addMultipartParam("text", "", text);
      stringRequest.addMultipartParam("title", "", title);
      // A null list skips attachments, and an empty list adds none, so a post with no images still
      // goes out.
      if (mFileUploads != null) {
        for (int i = 0; i < mFileUploads.size(); i++) {
          // Each part is named after its list index. For example, the list [a.jpg, b.jpg] becomes
          // part "0" for a.jpg and part "1" for b.jpg, so reordering the list changes which name
          // each file is sent under.
          stringRequest.addFile(i + "", mFileUploads.get(i));
        }
      }
      return stringRequest;
    }
  }

  public static class UpdatePhotoRequest extends RequestInterface<String, Result> {

    private String user_id;
    private String filepath;

    public UpdatePhotoRequest(String user_id, String filepath) {
      this.user_id = user_id;
      this.filepath = filepath;
    }

    @Override public Request<String> create() {
      // user_id goes only into the URL. The multipart body holds just the one file, and the
      // response is decoded with the same charset fallback as the post upload.
      MultiPartRequest<String> stringRequest =
          new MultiPartRequest<String>(Request.Method.POST, Config.getUpdatePhotoUrl(user_id),
              useInterfaceListener()) {
            @Override protected Response<String> parseNetworkResponse(
                NetworkResponse response) {
              String parsed;
              try {
                parsed = new String(response.data, response.charset);
              } catch (UnsupportedEncodingException e) {
                parsed = new String(response.data);
              }
              return Response.success(parsed, response);
            }
          };
      // The file part is always named "face", and filepath is handed to addFile without checking
      // that the file exists.
      stringRequest.addFile("face", filepath);
      return stringRequest;
    }
  }

  public static class UpdateNameRequest extends RequestInterface<String, Result> {

    private String user_id;
    private String nick_name;

    public UpdateNameRequest(String user_id, String nick_name) {
      this.user_id = user_id;
      this.nick_name = nick_name;
    }

    @Override public Request<String> create() {
      // No body is attached, so the new nick_name reaches the server only through the URL built by
      // getUpdateNameUrl.
      return new StringRequest(Config.getUpdateNameUrl(user_id, nick_name), useInterfaceListener());
    }
  }

  public static class UpdateSignRequest extends RequestInterface<String, Result> {

    private String user_id;
    private String signature;

    public UpdateSignRequest(String user_id, String signature) {
      this.user_id = user_id;
      this.signature = signature;
    }

    @Override public Request<String> create() {
      // Like the name update, the new signature reaches the server only through the URL.
      return new StringRequest(Config.getUpdateSignUrl(user_id, signature), useInterfaceListener());
    }
  }

  public static class UpdatePasswordRequest extends RequestInterface<String, Result> {

    private String user_id;
    private String old_pass;
    private String user_pass;

    public UpdatePasswordRequest(String user_id, String old_pass, String user_pass) {
      this.user_id = user_id;
      this.old_pass = old_pass;
      this.user_pass = user_pass;
    }

    /**
     * user_id is the only value in the URL. The old and new passwords go in the body under
     * old_pass and user_pass, and swapping the constructor arguments would swap them.
     */
    @Override public Request<String> create() {
      Request<String> stringRequest =
          new StringRequest(Request.Method.POST, Config.getUpdatePassUrl(user_id),
              useInterfaceListener());
      stringRequest.addParams("old_pass", old_pass);
      stringRequest.addParams("user_pass", user_pass);
      return stringRequest;
    }
  }

  public static class SendFeedBackRequest extends RequestInterface<String, Result> {

    private String user_id;
    private String text;

    public SendFeedBackRequest(String user_id, String text) {
      this.user_id = user_id;
      this.text = text;
    }

    @Override public Request<String> create() {
      // A POST that sends text twice, as an argument to getFeedBackUrl and as the form parameter
      // "text".
      Request<String> stringRequest =
          new StringRequest(Request.Method.POST, Config.getFeedBackUrl(user_id, text) , useInterfaceListener());
      stringRequest.addParams("text", text);
      return stringRequest;
    }
  }

  public static class GetRecommendRequest extends RequestInterface<String, Result> {

    public GetRecommendRequest() {
    }

    @Override public Request<String> create() {
      // Takes no arguments; the URL comes entirely from Config.getRecommendUrl().
      return new StringRequest(Config.getRecommendUrl(), useInterfaceListener());
    }
  }

  public static class GetSearchKeysRequest extends RequestInterface<String, Result> {

    public GetSearchKeysRequest() {
    }

    @Override public Request<String> create() {
      // Takes no arguments; the URL comes entirely from Config.getSearchKeyUrl().
      return new StringRequest(Config.getSearchKeyUrl(), useInterfaceListener());
    }
  }

  public static class GetSearchResultRequest extends RequestInterface<String, Result> {

    private String user_id;
    private String key_word;
    private String stp;
    private String page;

    public GetSearchResultRequest(String user_id, String key_word, String stp, String page) {
      this.user_id = user_id;
      this.key_word = key_word;
      this.stp = stp;
      this.page = page;
    }

    /**
     * stp and page are forwarded unchanged, after user_id and key_word, in constructor order.
     */
    @Override public Request<String> create() {
      return new StringRequest(Config.getSearchResultUrl(user_id, key_word, stp, page),
          useInterfaceListener());
    }
  }

  public static class GetUserQuanRequest extends RequestInterface<String, Result> {

    private String user_id;
    private String page;

    public GetUserQuanRequest(String user_id, String page) {
      this.user_id = user_id;
      this.page = page;
    }

    @Override public Request<String> create() {
      // Pages through results with user_id and a String page, both passed straight to the URL
      // builder.
      return new StringRequest(Config.getUserQuanUrl(user_id, page), useInterfaceListener());
    }
  }

  public static class GetLikeSayListRequest extends RequestInterface<String, Result> {

    private String user_id;
    private String page;

    public GetLikeSayListRequest(String user_id, String page) {
      this.user_id = user_id;
      this.page = page;
    }

    @Override public Request<String> create() {
      // Same user_id and page pair as the previous request, sent to a different URL builder.
      return new StringRequest(Config.getLikeSayListUrl(user_id, page), useInterfaceListener());
    }
  }

  public static class SendUserLetterRequest extends RequestInterface<String, Result> {

    private String user_id;
    private String to_user_id;
    private String text;

    public SendUserLetterRequest(String user_id, String to_user_id, String text) {
      this.user_id = user_id;
      this.to_user_id = to_user_id;
      this.text = text;
    }

    @Override public Request<String> create() {
      // Unlike feedback, this has no body, so the letter text reaches the server only as an
      // argument to getSendLetterUrl.
      return new StringRequest(Config.getSendLetterUrl(user_id, to_user_id, text),
          useInterfaceListener());
    }
  }

  public static class GetIndexDataRequest extends RequestInterface<String, Result> {

    private String user_id;

    public GetIndexDataRequest(String user_id) {
      this.user_id = user_id;
    }

    @Override public Request<String> create() {
      // Needs only user_id, which is passed straight to Config.getIndexDataUrl.
      return new StringRequest(Config.getIndexDataUrl(user_id), useInterfaceListener());
    }
  }

  public static class GetIndexMoreDataRequest extends RequestInterface<String, Result> {

    private String user_id;
    private String page;
    private String module_id;

    public GetIndexMoreDataRequest(String user_id, String page, String module_id) {
      this.user_id = user_id;
      this.page = page;
      this.module_id = module_id;
    }

    /**
     * The constructor takes user_id, page, module_id and forwards them in that order. module_id
     * selects which part's next page is fetched only through the URL builder.
     */
    @Override public Request<String> create() {
      return new StringRequest(Config.getIndexMoreDataUrl(user_id, page, module_id),
          useInterfaceListener());
    }
  }

  public static class GetMarketIndexRequest extends RequestInterface<String, Result> {

    private String user_id;
    private String page;

    public GetMarketIndexRequest(String user_id, String page) {
      this.user_id = user_id;
      this.page = page;
    }

    @Override public Request<String> create() {
      // The market requests in this group all take user_id, and the list requests add a String
      // page. Each differs only in which Config method builds its URL.
      return new StringRequest(Config.getMarketIndexUrl(user_id, page), useInterfaceListener());
    }
  }

  public static class GetMarketTypeRequest extends RequestInterface<String, Result> {

    private String user_id;

    public GetMarketTypeRequest(String user_id) {
      this.user_id = user_id;
    }

    @Override public Request<String> create() {
      // Needs only user_id, which is passed straight to Config.getMarketTypeUrl.
      return new StringRequest(Config.getMarketTypeUrl(user_id), useInterfaceListener());
    }
  }

  public static class GetMarketImgListRequest extends RequestInterface<String, Result> {

    private String user_id;
    private String page;

    public GetMarketImgListRequest(String user_id, String page) {
      this.user_id = user_id;
      this.page = page;
    }

    @Override public Request<String> create() {
      return new StringRequest(Config.getMarketImgListUrl(user_id, page), useInterfaceListener());
    }
  }

  public static class GetMarketListRequest extends RequestInterface<String, Result> {

    private String user_id;
    private String page;

    public GetMarketListRequest(String user_id, String page) {
      this.user_id = user_id;
      this.page = page;
    }

    @Override public Request<String> create() {
      return new StringRequest(Config.getMarketListUrl(user_id, page), useInterfaceListener());
    }
  }

  public static class GetMarketDetailRequest extends RequestInterface<String, Result> {

    private String user_id;
    private String id;

    public GetMarketDetailRequest(String user_id, String id) {
      this.user_id = user_id;
      this.id = id;
    }

    @Override public Request<String> create() {
      // id is forwarded after user_id, so the URL builder receives them in constructor order.
      return new StringRequest(Config.getMarketDetailUrl(user_id, id), useInterfaceListener());
    }
  }
  public static class UploadPushRequest extends RequestInterface<String, Result> {

    private String user_id;
    private String baidu_user_id;
    private String channelId;
    private String localString;
    private String appId;

    /**
     * The parameter order is user_id, baidu_user_id, channelId, appId, localString, and create()
     * forwards them to uploadPushIdUrl in that same order. The fields are assigned in a different
     * order, which has no effect.
     */
    public UploadPushRequest(String user_id, String baidu_user_id,String channelId,String appId,String localString) {
      this.appId = appId;
      this.user_id = user_id;
      this.baidu_user_id = baidu_user_id;
      this.channelId = channelId;
      this.localString = localString;
    }

    @Override public Request<String> create() {
      // No body is attached, so all five values reach the server only through the URL.
      return new StringRequest(Config.uploadPushIdUrl(user_id,baidu_user_id,channelId,appId,localString), useInterfaceListener());
    }
  }
}
