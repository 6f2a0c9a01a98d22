/*
 * Registers REST controller advice, limited to controllers under com.ralvalia, that passes the
 * ExceptionHandler beans to the GlobalResponseHandler base.
 */
package com.ralvalia.common.advice;

import com.ralvalia.common.exception.ExceptionHandler;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * Advice covers only controllers under com.ralvalia.
 */
@RestControllerAdvice(basePackages = {"com.ralvalia"})
public class DefaultGlobalResponseHandler extends GlobalResponseHandler {

    // Optional injection, so the advice can still be created when no ExceptionHandler bean is
    // defined.
    public DefaultGlobalResponseHandler(@Autowired(required = false) List<ExceptionHandler> handlers) {
        super(handlers);
    }

}
