/*
 * Wraps each controller result in the R envelope unless the method is marked @OriginalResponse,
 * and turns exceptions into R failures. The injected ExceptionHandler list is tried in order, and
 * the first non-null answer wins. After that, fixed rules apply: a missing login gives 401,
 * business and pattern-parse errors give 400 with their message, and binding errors give 400 with
 * the first error's message. Anything else is logged and answered with a generic 500.
 */
package com.ralvalia.common.advice;

import com.ralvalia.common.exception.BizException;
import com.ralvalia.common.exception.ExceptionHandler;
import com.ralvalia.common.exception.NoUserInfoException;
import com.ralvalia.common.response.R;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.MethodParameter;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.validation.BindException;
import org.springframework.validation.ObjectError;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;
import org.springframework.web.util.pattern.PatternParseException;

/**
 * Wraps every controller body in {@link R} and turns exceptions (BizException and its kind, among
 * them the security exceptions) into an {@link R} carrying their message. The injected handlers, when there are any, are asked first.
 */
public class GlobalResponseHandler implements ResponseBodyAdvice<Object> {

    private static final Logger log = LoggerFactory.getLogger(GlobalResponseHandler.class);

    private final List<ExceptionHandler> handlers;

    public GlobalResponseHandler(List<ExceptionHandler> handlers) {
        // A null list becomes empty, so handle can loop without a null check.
        this.handlers = handlers == null ? List.of() : handlers;
    }

    @Override
    public boolean supports(MethodParameter returnType, Class<? extends HttpMessageConverter<?>> converterType) {
        // Methods marked @OriginalResponse skip beforeBodyWrite, so their body is written
        // unchanged.
        return !returnType.hasMethodAnnotation(OriginalResponse.class);
    }

    @Override
    public Object beforeBodyWrite(Object body, MethodParameter returnType, MediaType contentType,
                                  Class<? extends HttpMessageConverter<?>> converterType,
                                  ServerHttpRequest request, ServerHttpResponse response) {
        // An R that is already built, such as a failure from handle, passes through instead of
        // being nested in a second envelope. For example, a body of 5 becomes code 200, message
        // "success", data 5.
        return body instanceof R ? body : new R<>(body);
    }

    @org.springframework.web.bind.annotation.ExceptionHandler(Exception.class)
    public R<?> handle(Exception e) {
        // The injected handlers run before the built-in rules, so one of them can replace how, for
        // example, a BizException is answered.
        for (ExceptionHandler handler : handlers) {
            R<?> r = handler.handle(e);
            if (r != null) {
                return r;
            }
        }
        // A missing, invalid or expired token, as thrown by AbstractController.user, gives code
        // 401 with that exception's message.
        if (e instanceof NoUserInfoException) {
            return R.fail(R.UNAUTHORIZED, e.getMessage());
        }
        // The security exceptions extend BizException, so they land here as 400 with their own
        // message.
        if (e instanceof BizException || e instanceof PatternParseException) {
            return R.fail(R.FAILURE, e.getMessage());
        }
        if (e instanceof BindException) {
            List<ObjectError> errors = ((BindException) e).getAllErrors();
            // Only the first error's default message is returned; with no errors listed, the
            // exception's own message is used.
            return R.fail(R.FAILURE, errors.isEmpty() ? e.getMessage() : errors.get(0).getDefaultMessage());
        }
        // Only unexpected exceptions are logged with their stack trace; the caller gets a fixed
        // message instead.
        log.error("请求处理失败", e);
        return R.fail(R.ERROR, "服务器内部错误");
    }
}
