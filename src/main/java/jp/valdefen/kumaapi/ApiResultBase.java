/*
 * Empty common base that bounds the result type of ApiResponseListener.
 */
package jp.valdefen.kumaapi;

public class ApiResultBase {
}
