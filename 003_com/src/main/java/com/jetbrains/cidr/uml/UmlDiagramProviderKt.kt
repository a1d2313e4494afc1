package com.jetbrains.cidr.uml
