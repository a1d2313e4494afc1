print("Hello, ___PACKAGENAME___")
