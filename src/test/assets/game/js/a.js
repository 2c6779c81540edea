var inApp = true;
