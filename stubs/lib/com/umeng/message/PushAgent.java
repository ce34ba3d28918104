// Stand-in for Umeng's push agent (com.umeng.message.PushAgent): the type only; no push service here.
package com.umeng.message;

public class PushAgent
{
}
