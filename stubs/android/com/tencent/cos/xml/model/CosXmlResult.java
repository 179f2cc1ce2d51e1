// Stand-in for Tencent COS's com.tencent.cos.xml.model.CosXmlResult (not served here): a successful
// result; this app reads nothing from it.
package com.tencent.cos.xml.model;

public class CosXmlResult {
}
