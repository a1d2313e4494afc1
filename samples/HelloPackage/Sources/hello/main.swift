import Greeter

print(Greeter().greet("package"))
