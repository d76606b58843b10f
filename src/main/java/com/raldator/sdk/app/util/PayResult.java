/*
 * Splits the raw reply on ';' and keeps the text inside resultStatus={...}, so
 * "resultStatus={9000};memo={}" gives "9000". Null input or no matching item leaves the status
 * null, and if the item repeats the last one wins.
 */
package com.raldator.sdk.app.util;

/**
 * 解析 resultStatus={..};memo={..};result={..}
 */
public class PayResult {
    private String resultStatus;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String item : rawResult.split(";")) {
            if (item.startsWith("resultStatus={") && item.endsWith("}")) {
                resultStatus = item.substring("resultStatus={".length(), item.length() - 1);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
