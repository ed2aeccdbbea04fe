package droid.app.hp.bean;

/**
 * 操作结果
 * Reply of a follow/unfollow request; a failure carries a code and the message shown to the user.
 */
public class Result extends Base {

	private static final long serialVersionUID = 1L;

	private int errorCode;

	private String errorMessage;

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * An error reply {"errorMsg":..} (see Entity.isErrorResp) throws with the server's message, and
	 * so does a reply without "true" in it, the success mark of these requests. Any other reply
	 * gives a Result with code 1.
	 */
	public static Result parse(String response) throws Exception {
		if (response == null) {
			throw new Exception("服务器无响应");
		}
		if (Entity.isErrorResp(response)) {
			throw new Exception(ErrorResp.parse(response).getErrorMsg());
		}
		if (!response.contains("true")) {
			throw new Exception(response);
		}
		Result res = new Result();
		res.setErrorCode(1);
		res.setErrorMessage(response);
		return res;
	}

	/**
	 * The text shown in toasts: the message, or the code when there is no message.
	 */
	@Override
	public String toString() {
		if (errorMessage == null || "".equals(errorMessage)) {
			return "错误码：" + errorCode;
		}
		return errorMessage;
	}
}
