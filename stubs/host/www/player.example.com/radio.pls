[playlist]
NumberOfEntries=1
File1=http://player.example.com/stream
Title1=Radio 3417
