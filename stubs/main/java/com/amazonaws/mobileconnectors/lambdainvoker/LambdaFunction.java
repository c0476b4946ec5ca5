/*
 * Stand-in for aws-android-sdk-lambda's @LambdaFunction, which no registry here serves: marks a
 * method of an interface given to LambdaInvokerFactory.build as a call of a Lambda function.
 */
package com.amazonaws.mobileconnectors.lambdainvoker;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LambdaFunction {
    /** The function's name; empty means the method's name. */
    String functionName() default "";
}
