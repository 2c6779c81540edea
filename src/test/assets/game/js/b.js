var inApp = false;
