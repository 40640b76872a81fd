package com.belrerio.mema.service;

import androidx.core.content.FileProvider;

// 创建一个继承自 FileProvider 的类
public class MyFileProvider extends FileProvider {

}
