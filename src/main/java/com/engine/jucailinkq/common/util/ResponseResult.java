/*
 * Wraps a service call and turns its outcome into a JSON string. Success gives api_status true,
 * with data when there is a result; failure gives api_status false with errormsg. Each run
 * overload catches AttendanceRunTimeException, then ECException, then any other Exception, and
 * logs the error each time. The overloads differ in how they pick the ECException message and in
 * whether generic failures also carry the raw exception message.
 */
package com.engine.jucailinkq.common.util;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.engine.common.service.HrmCommonService;
import com.engine.common.service.impl.HrmCommonServiceImpl;
import com.engine.core.exception.ECException;
import com.engine.jucailinkq.common.exception.AttendanceRunTimeException;
import com.engine.jucailinkq.common.exception.ExceptionUtil;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.BaseBean;
import weaver.hrm.User;

public class ResponseResult<T, R> {
	private static final Logger log = LoggerFactory.getLogger(ResponseResult.class);
	private static final long serialVersionUID = 1L;
	// 操作人
	private final User user;
	// 人资SERVICE
	private final HrmCommonService hrmCommonService = new HrmCommonServiceImpl();
	private final BaseBean baseBean = new BaseBean();
	/**
	 * Read once per instance. Parameters and success payloads are logged at debug level only when
	 * the hrmAttendance property log is exactly the string true.
	 */
	private final Boolean isLog = "true".equals(baseBean.getPropValue("hrmAttendance", "log"));

	public ResponseResult(User user) {
		this.user = user;
	}

	/**
	 * This shared Gson is used only by the no-data Ok(). Ok(R) and both Error methods serialize
	 * with fastjson instead.
	 */
	private static Gson gson = new Gson();



	/**
	 * 有返回值返回函数
	 *
	 * @param f
	 * @param t
	 * @return
	 */
	public String run(Function<T, R> f, T t) {
		try {
			if (isLog) {
				log.debug("run attendance api , param {}", t);
			}
			// Ok serializes the function's result. An exception thrown while serializing also ends
			// in the generic catch below.
			return Ok(f.apply(t));
		} catch (AttendanceRunTimeException e) {
			log.error("attendance api run fail , param {}", t, e);
			// Business failures send their own message to the client unchanged.
			return Error(e.getMessage());
		} catch (ECException e) {
			log.error("attendance api run fail , param {}", t, e);
			//针对ecnegg的异常  进行封装处理
			Throwable cause = e.getCause();
			String message = e.getMessage();
			// Walks to the deepest cause. For example, an ECException wrapping A, which wraps B,
			// returns B's message. With no cause, the ECException's own message is kept.
			while (cause != null) {
				Throwable causeTmp = cause.getCause();
				if (causeTmp == null) {
					message = cause.getMessage();
				}
				cause = causeTmp;
			}
			return Error(message);
		} catch (Exception e) {
			log.error("attendance api run fail , param {}", t, e);
			// Unexpected errors return only this fixed text, with no error field. The other two
			// overloads also add the exception message.
			return Error("系统异常!");
		}
	}

	/**
	 * 无返回值返回函数
	 *
	 * @param f
	 * @param t
	 * @return
	 */
	public String run(Consumer<T> f, T t) {
		try {
			if (isLog) {
				log.debug("run attendance api , param {}", t);
			}
			f.accept(t);
			return Ok();
		} catch (AttendanceRunTimeException e) {
			log.error("attendance api run fail , param {}", t, e);
			return Error(e.getMessage());
		} catch (ECException e) {
			// Gives the same deepest-cause message as the loop in the Function overload, here
			// through ExceptionUtil.
			log.error("attendance api run fail , param {}", t, e);
			//针对ecnegg的异常  进行封装处理
			return Error(ExceptionUtil.getRealMessage(e));
		} catch (Exception e) {
			log.error("attendance api run fail , param {}", t, e);
			return Error("系统异常!", e);
		}
	}

	/**
	 * 有返回值无参数返回函数
	 *
	 * @param f
	 * @return
	 */
	public String run(Supplier<R> f) {
		try {
			if (isLog) {
				log.debug("run attendance api");
			}
			return Ok(f.get());
		} catch (AttendanceRunTimeException e) {
			log.error("attendance api run fail", e);
			return Error(e.getMessage());
		} catch (ECException e) {
			log.error("attendance api run fail", e);
			//针对ecnegg的异常  进行封装处理
			Throwable cause = e.getCause();
			// Looks only one level down. With a nested chain this returns the immediate cause's
			// message, not the deepest one.
			return Error(cause == null ? e.getMessage() : cause.getMessage());
		} catch (Exception e) {
			log.error("attendance api run fail", e);
			return Error("系统异常!", e);
		}
	}

	private static String getJsonString(Object apidatas) throws JsonProcessingException {
		return JSONObject.toJSONString(apidatas);
	}

	/**
	 * 自定义无返回值成功消息
	 */
	private String Ok() {
		Map<String, Object> apidatas = new HashMap<String, Object>();
		apidatas.put("api_status", true);
		return gson.toJson(apidatas);
	}

	/**
	 * 自定义返回值成功信息
	 *
	 * @param data 数据
	 */
	private String Ok(R data) throws JsonProcessingException {
		Map<String, Object> apidatas = new HashMap<String, Object>();
		apidatas.put("api_status", true);
		apidatas.put("data", data);
		String success = getJsonString(apidatas);
		if (isLog) {
			log.debug("run attendance api success return {}", success);
		}
		return success;
	}

	/**
	 * 自定义错误message信息
	 */
	private static String Error(String errorMessage) {
		Map<String, Object> apidatas = new HashMap<String, Object>();
		apidatas.put("api_status", false);
		apidatas.put("errormsg", errorMessage);
		// DisableCircularReferenceDetect makes fastjson write repeated object references out in
		// full instead of as $ref markers.
		return JSONObject.toJSONString(apidatas, SerializerFeature.DisableCircularReferenceDetect);
	}

	/**
	 * 自定义错误弹出信息
	 */
	private static String Error(String errorMessage, Exception e) {
		Map<String, Object> apidatas = new HashMap<String, Object>();
		apidatas.put("api_status", false);
		apidatas.put("errormsg", errorMessage);
		// error carries the raw exception message, which can be null.
		apidatas.put("error", e.getMessage());
		return JSONObject.toJSONString(apidatas, SerializerFeature.DisableCircularReferenceDetect);
	}
}
