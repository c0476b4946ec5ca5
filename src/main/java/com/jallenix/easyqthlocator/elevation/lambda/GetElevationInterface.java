package com.jallenix.easyqthlocator.elevation.lambda;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunction;

/**
 * Proxy contract for LambdaInvokerFactory. Renaming getElevation changes which remote function
 * gets invoked.
 */
public interface GetElevationInterface {
    /**
     * Invoke the Lambda function "getElevation".
     * The function name is the method name.
     * @param elevationRequest parameter
     * @return the result
     */
    @LambdaFunction
    ElevationResponse getElevation(ElevationRequest elevationRequest);
}
