/* Stand-in for the Baidu Map SDK's MKSuggestionResult: a suggestion search result (no search here makes one). */
package com.baidu.mapapi;

public class MKSuggestionResult {
}
