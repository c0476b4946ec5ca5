/*
 * Stand-in for aws-android-sdk-lambda's LambdaInvokerFactory, which no registry here serves. Each
 * call of a @LambdaFunction method does what the Lambda Invoke API asks for: its argument as
 * JSON, POSTed to the region's lambda endpoint and signed with SigV4; the JSON reply becomes the
 * method's return value. A failed call throws.
 */
package com.amazonaws.mobileconnectors.lambdainvoker;

import android.content.Context;

import com.amazonaws.AmazonClientException;
import com.amazonaws.DefaultRequest;
import com.amazonaws.auth.AWS4Signer;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.http.HttpMethodName;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.util.IOUtils;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class LambdaInvokerFactory {

    private final Region region;
    private final AWSCredentialsProvider credentialsProvider;
    private final Gson gson = new Gson();

    /**
     * The context is ignored here; the SDK's factory uses it to build a client context that is
     * sent with each invocation.
     */
    public LambdaInvokerFactory(Context context, Regions regions, AWSCredentialsProvider provider) {
        this.region = Region.getRegion(regions);
        this.credentialsProvider = provider;
    }

    @SuppressWarnings("unchecked")
    public <T> T build(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> {
                    LambdaFunction function = method.getAnnotation(LambdaFunction.class);
                    String name = function == null || function.functionName().isEmpty()
                            ? method.getName() : function.functionName();
                    return invoke(name, args == null ? null : args[0], method);
                });
    }

    private Object invoke(String functionName, Object argument, Method method) throws IOException {
        byte[] body = gson.toJson(argument).getBytes(StandardCharsets.UTF_8);
        DefaultRequest<Void> request = new DefaultRequest<>("lambda");
        request.setHttpMethod(HttpMethodName.POST);
        request.setEndpoint(URI.create("https://" + region.getServiceEndpoint("lambda")));
        request.setResourcePath("/2015-03-31/functions/" + functionName + "/invocations");
        request.addHeader("Content-Type", "application/json");
        request.setContent(new ByteArrayInputStream(body));
        AWS4Signer signer = new AWS4Signer();
        signer.setServiceName("lambda");
        signer.setRegionName(region.getName());
        signer.sign(request, credentialsProvider.getCredentials());

        HttpURLConnection connection = (HttpURLConnection) request.getEndpoint()
                .resolve(request.getResourcePath()).toURL().openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int status = connection.getResponseCode();
            String functionError = connection.getHeaderField("X-Amz-Function-Error");
            InputStream in = status / 100 == 2 ? connection.getInputStream() : connection.getErrorStream();
            String reply = in == null ? "" : IOUtils.toString(in);
            if (status / 100 != 2 || functionError != null) {
                // Function errors throw a plain AmazonClientException here, where the SDK's
                // factory throws its LambdaFunctionException carrying the function's error.
                throw new AmazonClientException("Lambda function " + functionName + " failed ("
                        + status + (functionError != null ? ", " + functionError : "") + "): " + reply);
            }
            return gson.fromJson(reply, method.getGenericReturnType());
        } finally {
            connection.disconnect();
        }
    }
}
